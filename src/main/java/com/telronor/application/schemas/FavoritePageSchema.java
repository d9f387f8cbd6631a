/*
 * Lists the user's favourite articles by locating the feed with id "feed_favorite" and showing it
 * in a CategoryFeedPageAdapter with all articles included. The constructor titles the feed and
 * flags it to be loaded and processed. Each resume refreshes the feed at high priority and logs a
 * Flurry page view; each pause ends the session.
 */
package com.telronor.application.schemas;

import com.flurry.android.FlurryAgent;
import com.telronor.application.datasatellite.adapters.CategoryFeedPageAdapter;
import com.telronor.application.datasatellite.dataobjects.FavoriteFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.schemas.ListViewSchema;

public class FavoritePageSchema extends ListViewSchema
{
    private FavoriteFeedDataObject feed; 
    
    
    public FavoritePageSchema(SchemaActivity context) 
    {
        super(context);
        
        // The id "feed_favorite" selects the favourites feed, which the next lines cast to
        // FavoriteFeedDataObject.
        FeedDataObject.Key favoritesKey = new FeedDataObject.Key();
        favoritesKey.id = "feed_favorite";
        feed = (FavoriteFeedDataObject) context.getDataSatellite().locateObject(favoritesKey);
        
        feed.setTitle(context.getDataSatellite().getResource("str_favourites"));
        // Flags the feed to be loaded and processed again.
        feed.setNeedLoad(true);
        feed.setNeedProcess(true);
        
        setListAdapter(new CategoryFeedPageAdapter(context, favoritesKey, true));
    }
    

    
    @Override
    public void onResume() 
    {
        super.onResume();        
        
        // Refreshes the favourites on every resume without a network check, so changes made on
        // other screens show up.
        updateContent();
        
        String flurry = context.getMMAFApplication().getDataSatellite().getResource("pl__Share And Stats_android flurry api key");
        if( flurry != null && !flurry.equals("") )
        {
        	FlurryAgent.onStartSession( context, flurry );
        }
        FlurryAgent.logEvent( "Open Favorite Page" );
        FlurryAgent.onPageView();
    }
    
    @Override
    public void onPause()
    { 
        super.onPause();        
        
        FlurryAgent.onEndSession( context );
    };
    
    @Override
    public void onDestroy()
    {
        ((CategoryFeedPageAdapter) getListAdapter()).recycle();
    }
    
    
 
    
    @Override
    public void updateContent()
    {
        // High priority is set before update so the refresh goes ahead of other pending loads.
        feed.setPriority(DataObject.HIGH_PRIORITY);
        feed.update();
    }
}
