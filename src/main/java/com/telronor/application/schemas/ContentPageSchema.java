/*
 * Shows the content page list through a ContentPageAdapter. On each resume it reinitialises the
 * adapter, starts a Flurry session when an API key is configured, logs the page view and reports
 * "more.overview" to comScore; on pause it ends the session.
 */
package com.telronor.application.schemas;

import com.comscore.applications.EventType;
import com.flurry.android.FlurryAgent;
import com.telronor.application.datasatellite.adapters.ContentPageAdapter;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.schemas.ListViewSchema;

public class ContentPageSchema extends ListViewSchema 
{

    public ContentPageSchema(SchemaActivity context) 
    {
        super(context);

        setListAdapter(new ContentPageAdapter(context));
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        
        ContentPageAdapter adapter = (ContentPageAdapter) getListAdapter();
        adapter.initAdapter();
        
        String flurry = context.getMMAFApplication().getDataSatellite().getResource("pl__Share And Stats_android flurry api key");
        // Only a non-empty key starts a session; the event is logged regardless.
        if( flurry != null && !flurry.equals("") )
        {
        	FlurryAgent.onStartSession( context, flurry );
        }
        FlurryAgent.logEvent( "Open Content Page" );
        FlurryAgent.onPageView();  
              
        SharingUtils.informComScore( "more.overview" , EventType.View);
    }
    
    /**
     * Coming back to this schema replays onResume, so the adapter is rebuilt and the analytics
     * fire again.
     */
    @Override
    public void onBackSchema()
    {
        onResume();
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
        ((ContentPageAdapter) getListAdapter()).recycle();
    }
}
