/*
 * Shows the video gallery sections as a list, with a refresh item in the options menu. Resume
 * refreshes the adapter's selection and opens an analytics session that pause ends. Choosing
 * refresh calls updateContent. With a network, updateContent asks the configuration object to
 * update its video feeds; without one, it shows the no-internet dialog.
 */
package com.telronor.application.schemas;

import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.comscore.applications.EventType;
import com.flurry.android.FlurryAgent;
import com.telronor.application.datasatellite.adapters.VideoGalleryPageAdapter;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.holstebro.R;

public class VideoGallerySchema extends ListViewSchema {
	
    public VideoGallerySchema(SchemaActivity context) {
		super(context);
		
		VideoGalleryPageAdapter adapter = new VideoGalleryPageAdapter(context);
        setListAdapter(adapter);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // The adapter bound in the constructor is fetched back with a cast, so it must still be a
        // video gallery adapter.
        VideoGalleryPageAdapter adapter = (VideoGalleryPageAdapter)getListAdapter();
        adapter.updateSelection();

        String FLURRY_KEY = context.getMMAFApplication().getDataSatellite().getResource(
                "pl__Share And Stats_android flurry api key");

        // A missing or empty key skips the session, but the event, page view and comScore view are
        // sent regardless.
        if(FLURRY_KEY != null && !FLURRY_KEY.equals("")) {
            FlurryAgent.onStartSession(context, FLURRY_KEY);
        }

        FlurryAgent.logEvent("Open Video Gallery Page");
        FlurryAgent.onPageView();
        SharingUtils.informComScore("videogallery.overview", EventType.View);
    }
	
    @Override
    public void onPause() {
        super.onPause();

        FlurryAgent.onEndSession(context);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means the superclass items and the refresh menu are added to an empty
        // menu.
        menu.clear();
        boolean success = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = context.getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);
        return success;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every preparation by clearing it and calling the superclass's
        // create method, so repeated openings do not stack duplicate refresh items.
        menu.clear();
        boolean success = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = context.getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);
        return success;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
	        case R.id.refresh:
	        	updateContent();
	            success = true;
	            break;
		
		    // Other items go to the superclass, whose answer is returned; refresh always reports
		    // the item as handled.
		    default:
		        success = super.onOptionsItemSelected(item);
		        break;
        }
		return success;
    }

    @Override
    public void updateContent() {
        Log.i("CategoryFeedPageSchema", "updateContent()");
        // Without a network nothing is updated and only the dialog is shown.
        if (context.getMMAFApplication().isNetworkAvailable()==true) {
            ConfigurationDataObject config = (ConfigurationDataObject)context.getMMAFApplication().getDataSatellite().getConfiguration();
            // The page does not reload itself here; the update goes through the configuration
            // object.
            config.updateVideoFeeds();
        }
        else {
            context.getMMAFApplication().showNoInternetDialog(false);
        }
    }
}
