/*
 * Builds the hot-topics page list: each feed in the given topic set appears as a header followed
 * by at most its first article. onObjectReady calls updateSelection when a topic set, a hot-topic
 * feed or an already listed object is ready. selectObjects then rebuilds from the set's current
 * content each time, and getParentFor maps any row back to the feed header above it.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.telronor.application.datasatellite.contentobjects.FeedContentObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.HotTopicsSetDataObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.datasatellite.interfaces.Hierarchical;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HottopicPageAdapter extends NewsArrayListAdapter implements Hierarchical{
    private HotTopicsSetDataObject feedSet;

    public HottopicPageAdapter(Activity activity, HotTopicsSetDataObject feedSet) {
        super(activity);
        this.feedSet = feedSet;
        initObjectComunication();
    }

    @Override
    public void onObjectReady(DataObject dataObject) {
        if (dataObject instanceof HotTopicsSetDataObject) {
            updateSelection();
        } else if (dataObject instanceof FeedDataObject) {
            if (((FeedDataObject) dataObject).getIsHotTopic()) {
                updateSelection();
            }
        } else {
            for (Displayable obj : this.getSelection()) {
                if (obj == dataObject) {
                    updateSelection();
                    return;
                }
            }
        }
    }

    @Override
    protected void selectObjects(ArrayList<Displayable> list) {
        list.clear();
        Log.i("Hotadapter", "show"); 
        // If the set has not loaded its content yet, the page stays empty until a later rebuild.
        if (feedSet.getContentObject() != null) {
            FeedContentObject content = (FeedContentObject)feedSet.getContentObject();
            List<BaseDataObject> items = content.getItemsList();
            //Add Articles for every Hot Topic
            for (BaseDataObject item : items) {
                // Items that are not feeds are skipped, so only feed headers and their articles
                // appear.
                if (item instanceof FeedDataObject) {
                    FeedDataObject curr = (FeedDataObject)item;
                    list.add(curr);
                    selectFeedArticles(curr, list);
                }
            }
        }
    }

    private void selectFeedArticles(FeedDataObject feed, ArrayList<Displayable> list){
        // One article per topic. A feed with no loaded content shows only its header, and a first
        // item that is not an article adds nothing.
        int articlesPerHotTopic = 1;
        FeedContentObject content;
        List<BaseDataObject> articles;
        content = (FeedContentObject)feed.getContentObject();
        if (content != null) {
            articles = content.getItemsList();
            int count = articlesPerHotTopic;
            if (count > articles.size()) count = articles.size();
            for (int i = 0; i < count; i++) {
                BaseDataObject obj = articles.get(i);
                if (obj instanceof ArticleDataObject) {
                    list.add((ArticleDataObject)obj);
                }
            }
        }
    }

    @Override
    protected View getDisplayableView(int position, Displayable displayable, View convertView) {
        View view = null;
        if (displayable != null) {
            int flags = 0;
            // Every row gets flag 0, unlike the front page, where the row at position 1 is styled
            // differently.
            if (displayable instanceof ArticleDataObject) {
                    flags = 0;
            }
            view = displayable.getView(activity, this, convertView, flags);
        }
        return view;
    }

    /**
     * Identity search through the adapter's objects, giving the first matching index or -1.
     */
    private int findObjectIndex(Object object) {
        int i = 0;
        for (Iterator<Displayable> iter = objects.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj == object) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public Object getParentFor(int currIndex) {
        if (currIndex >= 0) {
            for (int i = currIndex; i >= 0; i--)  {
                Object o = objects.get(i);
                if (o instanceof FeedDataObject) {
                    return o;
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
