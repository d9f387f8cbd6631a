/*
 * Shows the configured feeds as a drag-and-drop list, with a front-page checkbox per feed and one
 * seek bar for items per front page, and writes the result back to the configuration when the
 * activity pauses. onCreate reads the feed list from the application's configuration content
 * object, wraps each feed in a SettingsFeedItem and hands those rows to a DragNDropAdapter. Drop
 * and remove events from the list view are forwarded to that adapter. On pause, saveSettings looks
 * up each feed by id in row order, applies the checkbox and seek bar values, and stores that order
 * as the new feed list before an application update is started.
 */
package com.telronor.application.settings;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.framework.R;

import java.util.ArrayList;
import java.util.List;

/* ----------------------------------------------------------------------------
 * SettingsActivity
 * persists and loads user's desired settings made in the settings-activity
  *  ---------------------------------------------------------------------------- */

public class SettingsActivity extends ListActivity{

    protected  NewsApplication application;
    /**
     * Configuration data object taken from the data satellite in onCreate; its content object
     * holds the feed list that is both read and rewritten here.
     */
    protected ConfigurationDataObject configurationDataObject;
    ConfigurationContentObject configurationnContentObject;
    /**
     * Progress is items per front page minus one, so progress 0 means one item; this single value
     * is applied to every feed on save.
     */
    private SeekBar itemsPerFrontSeekBar;

    // ----------------------------------------------------------------------------
    // Members

    private List<FeedDataObject> feeds = new ArrayList<FeedDataObject>();
    private final static String SETTING_STANDALONEMODE = "pl_standalone";

    /**
     * Editable rows backing the list; saveSettings takes both the checkbox states and the feed
     * order from this list, so each row's id must match a known feed.
     */
    private ArrayList<SettingsFeedItem> feedItems = new ArrayList<SettingsFeedItem>();


    // ----------------------------------------------------------------------------
    // Activity Callbacks

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Settings Activity", "Settings !!!");
        // The custom title feature has to be requested before any content is set, and the header
        // layout can only be applied after setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dragndroplistview);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);

        application = (NewsApplication) getApplication();


        // Load the configuration and its content object
        configurationDataObject = ((NewsDataSatellite)application.getDataSatellite()).getConfiguration();
        configurationnContentObject = (ConfigurationContentObject) configurationDataObject.getContentObject();

        // Find SeekBar
        itemsPerFrontSeekBar  = (SeekBar) findViewById(R.id.seekBar1);

        // Fill Feed List
        setFeedsList();

        // Only the first feed's value is shown, since one setting is shared by all feeds; with no
        // feeds the bar keeps its layout default. Example: items per front 5 gives progress 4.
        if (feeds.size()>0){
            FeedDataObject tempFeed = feeds.get(0);
            if (tempFeed!= null)
                itemsPerFrontSeekBar.setProgress(tempFeed.getItemsPerFront()-1);
        }

        // Add Items to Drag List
        for(FeedDataObject feed : feeds){
            // Each row keeps the feed id so saveSettings can find the data object again after rows
            // are reordered.
            feedItems.add(new SettingsFeedItem(feed.getId(),feed.getTitle(), feed.getShowInFrontPage()));
        }

        // One row layout, with a text view for the title and a checkbox for the front-page flag.
        setListAdapter(new DragNDropAdapter(this, new int[]{R.layout.dragitem},
                new int[]{R.id.setting_item_text, R.id.settings_item_checkbox},
                feedItems));


        // Drag Listener
        ListView listView = getListView();


        // Listeners are attached only when the layout's list is a DragNDropListView; any other
        // ListView gets no drag, drop or remove handling.
        if (listView instanceof DragNDropListView) {
            ((DragNDropListView) listView).setDropListener(mDropListener);
            ((DragNDropListView) listView).setRemoveListener(mRemoveListener);
            ((DragNDropListView) listView).setDragListener(mDragListener);
        }
    }

    /**
     * Returns the activity's own row list, so callers such as TestingApi can change checkbox state
     * that saveSettings later persists.
     */
    public ArrayList<SettingsFeedItem> getSettingsFeedItems(){
        return feedItems;
    }


    private void setFeedsList() {
        feeds.clear();
        // After this call feeds refers to the list returned by the configuration content object.
        feeds = configurationnContentObject.getFeedsList();
    }

    protected void onResumer(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Settings are written before the application update is started.
        saveSettings();

        application.startUpdate();
    }

    /**
     * Rebuilds the configuration's feed list in current row order: each row's feed is looked up by
     * id through the data satellite, given the row's front-page flag and the seek bar value, and
     * appended. Example: rows B, A with progress 2 store feeds B, A, each with three items per
     * front.
     */
    private void saveSettings() {

        List<FeedDataObject> newFeedsOrder = new ArrayList<FeedDataObject>();
        for (int i = 0; i<feedItems.size();i++){
            SettingsFeedItem feedItem = feedItems.get(i);
            FeedDataObject.Key key = new FeedDataObject.Key();
            key.id =  feedItem.id;
            FeedDataObject feed = (FeedDataObject)application.getDataSatellite().locateObject(key);
            feed.setShowInFrontPage(feedItem.showInFrontPage);

            feed.setItemsPerFront(itemsPerFrontSeekBar.getProgress()+1);
            newFeedsOrder.add(feed);
        }

        configurationnContentObject.setFeedsList(newFeedsOrder);
    }


    // ----------------------------------------------------------------------------
    // Handle Dropping and Removing of feed items

    private DropListener mDropListener =
            new DropListener() {
                public void onDrop(int from, int to) {
                    // Moves the row in the adapter, then invalidateViews redraws every visible row
                    // so the list shows the new order.
                    ListAdapter adapter = getListAdapter();
                    if (adapter instanceof DragNDropAdapter) {
                        ((DragNDropAdapter)adapter).onDrop(from, to);
                        getListView().invalidateViews();
                    }
                }
            };

    private RemoveListener mRemoveListener =
            new RemoveListener() {
                // Removes the row in the adapter and redraws the visible rows; ignored when the
                // adapter is not a DragNDropAdapter.
                public void onRemove(int which) {
                    ListAdapter adapter = getListAdapter();
                    if (adapter instanceof DragNDropAdapter) {
                        ((DragNDropAdapter)adapter).onRemove(which);
                        getListView().invalidateViews();
                    }
                }
            };

    private DragListener mDragListener =
            new DragListener() {
                // Highlight colour applied to the dragged row while a drag is in progress.
                int backgroundColor = 0xe0103010;
                // Colour saved by onStartDrag and restored by onStopDrag; starts and stops must
                // alternate, since a second start would overwrite the saved value.
                int defaultBackgroundColor;

                public void onDrag(int x, int y, ListView listView) {
                }

                public void onStartDrag(View itemView) {
                    // The row and its ImageView01 image, when the row layout has one, stay hidden
                    // until onStopDrag makes them visible again.
                    itemView.setVisibility(View.INVISIBLE);
                    defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
                    itemView.setBackgroundColor(backgroundColor);
                    ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
                    if (iv != null) {
                        iv.setVisibility(View.INVISIBLE);
                    }
                }

                public void onStopDrag(View itemView) {
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setBackgroundColor(defaultBackgroundColor);
                    ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
                    if (iv != null) {
                        iv.setVisibility(View.VISIBLE);
                    }
                }

            };
}
