/*
 * Lists the articles of one feed, given by its key, through a CategoryFeedPageAdapter. On each
 * resume it reinitialises the adapter, starts a Flurry session when an API key is configured, logs
 * the page view and reports to comScore when the feed is shareable; on pause it ends the session.
 * The refresh menu item calls updateContent, which updates the feed at high priority when the
 * network is up and shows the no-internet dialog otherwise.
 */
package com.telronor.application.schemas;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.comscore.applications.EventType;
import com.flurry.android.FlurryAgent;
import com.telronor.application.datasatellite.adapters.CategoryFeedPageAdapter;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.schemas.ListViewSchema;
import com.telronor.holstebro.R;

public class CategoryFeedPageSchema extends ListViewSchema
{
    /**
     * Kept so onResume and updateContent can locate the feed again.
     */
    private FeedDataObject.Key key;
    
    public CategoryFeedPageSchema(SchemaActivity context, FeedDataObject.Key key, Boolean showAllArticles) 
    {
        super(context);

        this.key = key;
        CategoryFeedPageAdapter categoryPageAdapter = new CategoryFeedPageAdapter(context, key, showAllArticles.booleanValue());
        
        setListAdapter(categoryPageAdapter);
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
        CategoryFeedPageAdapter adapter = (CategoryFeedPageAdapter) getListAdapter();
        // The adapter is reinitialised on every resume, not only when the schema is created.
        adapter.initAdapter();
        
        String flurry = context.getMMAFApplication().getDataSatellite().getResource("pl__Share And Stats_android flurry api key");
        // A session is started only for a non-null, non-empty key, but the event and page view
        // below are logged either way.
        if( flurry != null && !flurry.equals("") )
        {
        	FlurryAgent.onStartSession( context, flurry );
        }
        FlurryAgent.logEvent( "Open Category Page" );
        FlurryAgent.onPageView();
        
        FeedDataObject feed = (FeedDataObject)context.getMMAFApplication().getDataSatellite().locateObject(key);
        if( SharingUtils.isShareable( feed ) )
        {
        	// The comScore name is the lowercased feed title plus ".overview"; for example,
        	// "Sport" gives "sport.overview".
        	SharingUtils.informComScore( feed.getTitle().toLowerCase() + ".overview" , EventType.View);
        }
    }
    
    @Override
    public void onPause()
    { 
        super.onPause();        
        
        FlurryAgent.onEndSession( context );
    };
    
    /**
     * Releases the adapter's resources when the schema is destroyed.
     */
    @Override
    public void onDestroy()
    {
        ((CategoryFeedPageAdapter) getListAdapter()).recycle();
    }
    

    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        menu.clear();
        boolean isCreated = super.onCreateOptionsMenu(menu);
        context.getMenuInflater().inflate(R.menu.refresh_menu, menu);

        
        return isCreated;
    }
    

    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) 
    {
        // The menu is cleared and rebuilt on each prepare, so the refresh item is not added twice.
        menu.clear();
        boolean isCreated = super.onCreateOptionsMenu(menu);            
        context.getMenuInflater().inflate(R.menu.refresh_menu, menu);            
        
        return isCreated;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    
        switch (item.getItemId()) {
        case R.id.refresh:
            updateContent();
            return true;                           
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    
    @Override
    public void updateContent()
    {
        Log.i("CategoryFeedPageSchema", "updateContent()");
        
        if (context.getMMAFApplication().isNetworkAvailable()) {
            FeedDataObject feed = (FeedDataObject) context.getMMAFApplication().getDataSatellite().locateObject(key);
            // High priority is set before update so this user-requested refresh goes ahead of
            // other pending loads.
            feed.setPriority(DataObject.HIGH_PRIORITY);
            feed.update();
        }
        else {
            context.getMMAFApplication().showNoInternetDialog(false);
        }
    }
}
