/*
 * Drives the front page list through a FrontPageAdapter and its options menu. Each resume
 * re-attaches the breaking news feed, updates the adapter selection and logs Flurry and comScore
 * views; each pause runs the adapter's ad counter, ends the Flurry session and logs how long this
 * took. Menu items and the search key open the settings, tip, search and billing activities, or
 * trigger a refresh that starts an application update when the network is up.
 */
package com.telronor.application.schemas;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.comscore.applications.EventType;
import com.flurry.android.FlurryAgent;
import com.telronor.application.NewsApplication;
import com.telronor.application.activities.BillingActivity;
import com.telronor.application.activities.SearchActivity;
import com.telronor.application.datasatellite.adapters.FrontPageAdapter;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.BreakingNewsFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.itips.TipActivity;
import com.telronor.application.settings.SettingsActivity;
import com.telronor.application.utils.SharingUtils;
import com.telronor.framework.R;
import com.telronor.framework.activities.SchemaActivity;
import com.telronor.framework.schemas.ListViewSchema;

public class FrontPageSchema extends ListViewSchema 
{
    public FrontPageSchema(SchemaActivity context) 
    {
        super(context);        
        setListAdapter(new FrontPageAdapter(context));
    }

    @Override
    public void onResume() 
    {
        super.onResume();        
        
        // The breaking news feed is updated and re-attached on each resume, not only when the user
        // refreshes.
        addBreackingNewsFeed();        
        
        FrontPageAdapter adapter = (FrontPageAdapter) getListAdapter();
        adapter.updateSelection();        
        
        // A session is started only for a non-empty API key; the event and page view are logged
        // either way.
        String flurry = context.getMMAFApplication().getDataSatellite().getResource("pl__Share And Stats_android flurry api key");
        if( flurry != null && !flurry.equals("") )
        {
        	FlurryAgent.onStartSession( context, flurry );
        }
        FlurryAgent.logEvent( "Open Front Page" );
        FlurryAgent.onPageView();
        
        SharingUtils.informComScore( "homepage.overview" , EventType.View);
    }
    
    @Override
    public void onPause()
    { 
        super.onPause();
        
        // Times the ad counter and session end using uptime milliseconds; the result is only
        // logged.
        long ticks = SystemClock.uptimeMillis();
        
        FrontPageAdapter adapter = (FrontPageAdapter) getListAdapter();
        adapter.callAdsCounter();
        
        FlurryAgent.onEndSession( context );
        
        long diff = SystemClock.uptimeMillis() - ticks;
        
        Log.i("FrontPageSchema", "onPause time = " + String.valueOf(diff));
    };
    
    @Override
    public void onDestroy()
    {
        ((FrontPageAdapter) getListAdapter()).recycle();
    }
    
        
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        menu.clear();
        boolean isCreated = super.onCreateOptionsMenu(menu);
        context.getMenuInflater().inflate(R.menu.main_page_menu, menu);

        // Defaults to false; when the resource is true the settings item is hidden.
        Boolean hideSettings = context.getMMAFApplication().getDataSatellite().getResource( "pl__Display_disableSettingsButtonOnFrontPage", false );
        if(hideSettings)
        {
        	menu.findItem(R.id.settings).setVisible(false);
        }
        
        return isCreated;
    }
    

    
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) 
    {
        // Clearing first and rebuilding each time keeps items from piling up across prepares.
        menu.clear();
        boolean isCreated = super.onCreateOptionsMenu(menu);            
        context.getMenuInflater().inflate(R.menu.main_page_menu, menu);            

        // Boolean.parseBoolean is true only for "true", ignoring case. So the billing item shows
        // for any other value of configuration_live, and is hidden only on a live configuration.
        boolean isLive = Boolean.parseBoolean( context.getResources().getString( R.string.configuration_live ) );
        MenuItem muBilling = menu.findItem( R.id.billing_menu_item );
        muBilling.setVisible( !isLive );
        
        
        Boolean hideSettings = context.getMMAFApplication().getDataSatellite().getResource( "pl__Display_disableSettingsButtonOnFrontPage", false );
        if(hideSettings)
        {
        	menu.findItem(R.id.settings).setVisible(false);
        }
        
        return isCreated;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {    
        switch (item.getItemId()) {
        // The refresh id comes from the app's own R class, while the other ids come from the
        // framework's R class.
        case com.telronor.holstebro.R.id.refresh:
            updateContent(true);
            return true;                           
        case R.id.settings:
            showSettingsActivity();
            return true;
        case R.id.TipMenu:
            showTipActivity();
            return true;
        case R.id.search_menu_item:
            showSearchActivity();
            return true;
        case R.id.billing_menu_item:
            showBillingActivity();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    
    /**
     * Only the search key is handled; every other key returns false and is left to other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent envent)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            showSearchActivity();
            return true;
        }
        else {
            return false;
        }
    }
    
    
    /**
     * With a network, starts the application-wide update and then refreshes the breaking news
     * feed; without one, it only shows the no-internet dialog.
     */
    private void updateContent(boolean fromInternet)
    {
        if (context.getMMAFApplication().isNetworkAvailable()) {
            context.getMMAFApplication().startUpdate();
            addBreackingNewsFeed();
        }
        else {
            context.getMMAFApplication().showNoInternetDialog(false);
        }
    }

    /**
     * Locates the feed with id "breaking_news_feed", starts its update and stores it on the
     * configuration content object so it can be reached from there.
     */
    private void addBreackingNewsFeed()
    {
        NewsApplication application = (NewsApplication) context.getMMAFApplication();
        ConfigurationDataObject cdo = (ConfigurationDataObject) application.getDataSatellite().getConfiguration();
        ConfigurationContentObject cco = (ConfigurationContentObject) cdo.getContentObject();
        
        FeedDataObject.Key key = new FeedDataObject.Key();
        key.id = "breaking_news_feed";
        
        BreakingNewsFeedDataObject feed = (BreakingNewsFeedDataObject) application.getDataSatellite().locateObject(key);
        feed.update();
        
        cco.setBreakingNewsFeed(feed);
    }    
    
    
    /**
     * Each of these helpers launches its activity from the schema's context with a plain explicit
     * intent.
     */
    private void showSettingsActivity()
    {
        Intent intent = new Intent(context, SettingsActivity.class);    
        context.startActivity(intent);
    }
    
    
    private void showTipActivity()
    {
        Intent intent = new Intent(context, TipActivity.class);
        context.startActivity(intent);
    }
    
    
    
    
    private void showSearchActivity()
    {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }
    
 
    
    private void showBillingActivity()
    {
        Intent intent = new Intent( context, BillingActivity.class );
        context.startActivity( intent );
    }

}
