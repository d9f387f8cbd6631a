/*
 * Shows the hot-topics feed as a list page. The constructor looks up the feed object in the data
 * satellite under a fixed id, titles it, flags it for loading and processing, binds it to a list
 * adapter and stores it on the configuration object. On each resume, the feed is prepared again
 * when the network is up. Offline, the page shows the no-internet dialog and refreshes the
 * adapter's selection instead. Resume then opens an analytics session, which the matching pause
 * closes.
 */
package com.telronor.application.schemas;

import com.comscore.applications.EventType;
import com.flurry.android.FlurryAgent;
import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.adapters.HottopicPageAdapter;
import com.telronor.application.datasatellite.adapters.NewsArrayListAdapter;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.HotTopicsSetDataObject;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.schemas.ListViewSchema;

public class HottopicPageSchema extends ListViewSchema {	
    private HotTopicsSetDataObject feed;
	
	public HottopicPageSchema(SchemaActivity context) {
		super(context);
		
		FeedDataObject.Key key = new FeedDataObject.Key();
		key.id = "feed_hottopics";
		
		// The lookup is by key and the result is cast to the hot-topics set type, so the satellite
		// must hold that type under this id.
		feed = (HotTopicsSetDataObject)context.getDataSatellite().locateObject(key);
		feed.setTitle(context.getDataSatellite().getResource("str_hot_topic"));
		
		feed.setNeedLoad(true);
		feed.setNeedProcess(true);
		
		HottopicPageAdapter adapter = new HottopicPageAdapter(context, feed);
		
        setListAdapter(adapter);
        
        NewsApplication newsapplication=(NewsApplication)context.getMMAFApplication();
        ConfigurationDataObject config=(ConfigurationDataObject)newsapplication.getDataSatellite().getConfiguration();
        // Storing the feed on the configuration makes this same instance reachable through the
        // application's data satellite.
        config.setHottopicsSet(feed);
	}
	
	
    @Override
    public void onResume() {
        super.onResume();
        // Reload the feed when it has not been loaded yet (state 0) or is in state 6
        if(feed != null && (feed.getState() == DataObject.STATE_NOT_INITIALIZED ||
                feed.getState() == DataObject.STATE_READY)) {
            if(context.getMMAFApplication().isNetworkAvailable()==true)
            {
                // Resetting the state to not-initialized before prepare lets a feed that is
                // already ready go through preparation again.
                feed.setState(DataObject.STATE_NOT_INITIALIZED);
                feed.prepare();
            }
            else
            {
                context.getMMAFApplication().showNoInternetDialog(false);
                // Offline, the feed is left untouched. The adapter is cast to the shared list
                // adapter base so its selection can be refreshed from the data it already holds.
                NewsArrayListAdapter adapter = (NewsArrayListAdapter)getListAdapter();
                adapter.updateSelection();
            }
            
        }

        // The analytics key comes from a resource. When it is missing or empty no session is
        // started, but the event and page view below are still logged.
        final String FLURRY_KEY = context.getMMAFApplication().getDataSatellite().getResource(
                "pl__Share And Stats_android flurry api key");

        if(FLURRY_KEY != null && !FLURRY_KEY.equals("")) {
            FlurryAgent.onStartSession(context, FLURRY_KEY);
        }
        FlurryAgent.logEvent("Open HotTopics Page");
        FlurryAgent.onPageView();
        // The comScore label is the feed title in lower case plus the overview suffix, e.g. a
        // title of Topics gives topics.overview. It is sent only when the feed counts as
        // shareable.
        if (SharingUtils.isShareable(feed)) {
            SharingUtils.informComScore(feed.getTitle().toLowerCase() + ".overview", EventType.View);
        }
    }
	
    @Override
    public void onPause() {
        super.onPause();

        // Ends the session opened in onResume, and is called even when no key was found there.
        FlurryAgent.onEndSession(context);
    }
}
