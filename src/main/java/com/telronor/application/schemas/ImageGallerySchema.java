/*
 * Shows the image gallery as either a list or a grid and lets the user switch between them from
 * the options menu. The useListAdapter flag records which form is active. The constructor builds
 * the matching adapter, menu preparation shows the item for the other form, and a menu choice
 * replaces the adapter and flips the flag. Resume asks the current adapter to refresh its feed and
 * starts an analytics session that pause ends. Destroy releases the current adapter.
 */
package com.telronor.application.schemas;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;

import com.comscore.applications.EventType;
import com.flurry.android.FlurryAgent;
import com.telronor.application.datasatellite.adapters.ImageGalleryGridAdapter;
import com.telronor.application.datasatellite.adapters.ImageGalleryListAdapter;
import com.telronor.application.datasatellite.adapters.NewsArrayListAdapter;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.schemas.ListViewSchema;

public class ImageGallerySchema extends ListViewSchema {
	
    private BaseAdapter adapter;
	/**
	 * Starts true, so a new page opens in list form; the grid branch in the constructor runs only
	 * if this initial value changes.
	 */
	private boolean useListAdapter = true;
	
	public ImageGallerySchema(SchemaActivity context) {
		super(context);
		
        if (useListAdapter) {
            adapter = new ImageGalleryListAdapter(context);
        }
        else {
            adapter = new ImageGalleryGridAdapter(context);
        }
		
        setListAdapter(adapter);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // The two instanceof checks cover both adapter types the page can hold, and only one
        // matches at a time.
        if (adapter instanceof ImageGalleryListAdapter) {
            ((ImageGalleryListAdapter)adapter).updateCurrFeed();
        }
        if (adapter instanceof ImageGalleryGridAdapter) {
            ((ImageGalleryGridAdapter)adapter).updateCurrFeed();
        }

		String FLURRY_KEY = context.getMMAFApplication().getDataSatellite().getResource(
                "pl__Share And Stats_android flurry api key");

        // A missing or empty key skips the session, while the event, page view and comScore view
        // are still sent.
        if(FLURRY_KEY != null && !FLURRY_KEY.equals("")) {
	        FlurryAgent.onStartSession(context, FLURRY_KEY);
        }
		FlurryAgent.logEvent("Open Image Gallery Page");
        FlurryAgent.onPageView();

        SharingUtils.informComScore("imagegallery.overview", EventType.View);
    }
	
    @Override
    public void onPause() {
        super.onPause();

		FlurryAgent.onEndSession(context);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The gallery menu is added after the superclass items, and the superclass result is what
        // is returned.
        MenuInflater inflater = context.getMenuInflater();
        inflater.inflate(R.menu.gallery_menu, menu);
		return result;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the item for the form not on screen is visible: in list form the grid item shows,
        // and in grid form the list item shows.
        if (useListAdapter) {
            menu.findItem(R.id.item_vt_grid).setVisible(true);
        	menu.findItem(R.id.item_vt_list).setVisible(false);
        }
        else {
            menu.findItem(R.id.item_vt_grid).setVisible(false);
            menu.findItem(R.id.item_vt_list).setVisible(true);
        }
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
	        // The menu cannot select the form already on screen, because onPrepareOptionsMenu
	        // hides that item.
	        case R.id.item_vt_list:
	        	showInListView();
	            break;
	            
	        case R.id.item_vt_grid:
	        	showInGridView();
	            break;
		
		    // Items this page does not handle go to the superclass, whose answer is returned.
		    default:
		        result = super.onOptionsItemSelected(item);
		        break;
        }
		return result;
    }
	
    @Override
    public void onDestroy() {
        ((NewsArrayListAdapter) adapter).recycle();
    }
	
	/**
	 * Each switch builds a fresh adapter and keeps it in the field, which onResume refreshes; the
	 * adapter it replaces stops listening. The flag is updated afterwards so the next menu
	 * preparation offers the other view.
	 */
	private void showInListView() {
		((NewsArrayListAdapter) adapter).recycle();
		adapter = new ImageGalleryListAdapter(context);
        setListAdapter(adapter);
        useListAdapter = true;
	}
	
	/**
	 * Mirrors showInListView, using the grid adapter and clearing the flag.
	 */
	private void showInGridView() {
		((NewsArrayListAdapter) adapter).recycle();
		adapter = new ImageGalleryGridAdapter(context);
        setListAdapter(adapter);
        useListAdapter = false;
	}
}
