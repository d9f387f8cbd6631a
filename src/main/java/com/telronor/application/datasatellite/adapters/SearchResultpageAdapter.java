/*
 * Lists the results of one search, each rendered by its own Displayable.getView. The constructor
 * copies the search result into the articles list and registers a listener that copies it again
 * whenever a ConfigurationDataObject becomes ready. recycle removes that listener.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.search.SearchResult;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.OnDataObjectReadyListener;
import com.telronor.framework.datasatellite.interfaces.Displayable;

import java.util.ArrayList;
import java.util.List;

public class SearchResultpageAdapter extends NewsBaseAdapter {
    
    List<DataObject> articles = new ArrayList<DataObject>();
    SearchResult searchResult = null;
    
    public SearchResultpageAdapter(Activity activity, SearchResult aSearchResult) {
        super(activity);
        searchResult = aSearchResult;
        initAdapter();
        // Field initializers run before the constructor body, so dataObjectsListener is already
        // set when it is registered here.
        application.getDataSatellite().addDataObjectListener(dataObjectsListener);
    }
    
    private OnDataObjectReadyListener dataObjectsListener = new OnDataObjectReadyListener() {
        @Override
        public void onObjectReady(DataObject dataObject) {
            if (dataObject instanceof ConfigurationDataObject) {
                initAdapter();
            }
                
        }
    };
    
    /**
     * Removes the listener added at construction; the search screen calls this when it drops
     * the adapter.
     */
    public void recycle() {
        application.getDataSatellite().removeDataObjectListener(dataObjectsListener);
    }
    
    protected void initAdapter() {
        // An absent or empty result leaves articles as it was, which is the empty list from the
        // field at first, so getCount returns 0.
        if (searchResult != null && searchResult.result.size() > 0) {
            // A fresh list is built rather than cleared, so each copy replaces the previous one
            // whole; every element is cast to DataObject, and any other type throws
            // ClassCastException.
            articles = new ArrayList<DataObject>();
            for (Object obj : searchResult.result) {
                articles.add((DataObject)obj);
            }
        }
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        DataObject obj = articles.get(position);
        if (obj instanceof FeedDataObject) ((FeedDataObject)obj).setShowUnreadArticles(true);
        View result = null;
        // Objects that are not Displayable yield a null view.
        if (obj instanceof Displayable) {
            int flags = 0;
            if (obj instanceof ArticleDataObject) flags = 0;
            result = ((Displayable)obj).getView(activity, this, convertView, flags);
        }
        return result;
    }
}
