/*
 * Backs a list view with a selection of Displayable items that subclasses choose in selectObjects
 * and render in getDisplayableView. A subclass calls initObjectComunication once it is set up.
 * That call builds the selection at once if the configuration is already ready, then registers a
 * listener that passes every data-satellite notification to the abstract onObjectReady. Views of
 * CachableDisplayable items are kept in a map keyed by the item, so later calls return the same
 * view rather than the recycled convertView. recycle unregisters the listener and drops the list,
 * after which getCount reports zero.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.GoogleDBCAdDataObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.OnDataObjectReadyListener;
import com.telronor.framework.datasatellite.interfaces.CachableDisplayable;
import com.telronor.framework.datasatellite.interfaces.Clickable;
import com.telronor.framework.datasatellite.interfaces.Displayable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class NewsArrayListAdapter extends NewsBaseAdapter {
    
    protected ArrayList<Displayable> objects = new ArrayList<Displayable>();
    protected Map<CachableDisplayable, View> cachedViews = new HashMap<CachableDisplayable, View>();
    
    /**
     * Wrapping the callback in one field gives a single stable instance, so the same object can be
     * passed to both addDataObjectListener and removeDataObjectListener.
     */
    private OnDataObjectReadyListener dataObjectsListener = new OnDataObjectReadyListener() {
        @Override
        public void onObjectReady(DataObject dataObject) {
            NewsArrayListAdapter.this.onObjectReady(dataObject);
        }
    };

    public NewsArrayListAdapter(Activity activity) {
        super(activity);
    }
    
    protected void initObjectComunication() {
        // Only a ready configuration produces a selection here; otherwise the list stays empty
        // until a notification leads the subclass to call updateSelection.
        if (configurationDataObject.getState() == DataObject.STATE_READY) {
            updateSelection();
        }
        application.getDataSatellite().addDataObjectListener(dataObjectsListener);
        }

    public void recycle() {
        application.getDataSatellite().removeDataObjectListener(dataObjectsListener);
        if (objects != null) {
            for (Displayable obj : objects) {
                // Ad objects release the views they hold for this adapter before the list is
                // emptied.
                if (obj instanceof GoogleDBCAdDataObject) ((GoogleDBCAdDataObject)obj).freeView(this);
            }
            objects.clear();
        }
        objects = null;
        dataObjectsListener = null;
    }

    public void clearCache() {
        cachedViews.clear();
    }
    
    
    public abstract void onObjectReady(DataObject dataObject);
    
    protected abstract View getDisplayableView(int position, Displayable obj, View convertView);
    
    protected abstract void selectObjects(ArrayList<Displayable> selection);
    
    /**
     * selectObjects refills the same list in place, so a list obtained from getSelection sees the
     * new contents; notifyDataSetChanged then makes the list view ask for counts and views again.
     */
    public void updateSelection() {
        selectObjects(objects);
        notifyDataSetChanged();
    }
    
    public List<Displayable> getSelection() {
        return objects;
    }
    
    @Override
    public boolean isEnabled(int position) {
        Displayable obj = objects.get(position);
        // Only Clickable items are enabled, so taps on any other row are ignored by the list view.
        if (obj instanceof Clickable) return true;
        else return false;
    }

    @Override
    public int getCount() {
        return (objects != null) ? objects.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the selection is rebuilt in another
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // After recycle the list is null and no view is produced.
        if (objects == null) {
            return null;
        }
        Displayable obj = objects.get(position);
        // Feed items are switched to show unread articles each time they are drawn.
        if (obj instanceof FeedDataObject) ((FeedDataObject)obj).setShowUnreadArticles(true);
        View result = null;
        if (obj instanceof CachableDisplayable) {
            // Cacheable items are looked up by the item itself, using its equals and hashCode.
            result = cachedViews.get(obj);
        }
        if (result == null) {
            result = getDisplayableView(position, obj, convertView); 
            // A view whose id is android.R.id.empty is not cached, so getDisplayableView is asked
            // again for that item on the next call; other views stay cached until clearCache or
            // destroyAllObjects.
            if (obj instanceof CachableDisplayable && result != null && result.getId() != android.R.id.empty) {
                cachedViews.put((CachableDisplayable)obj, result);
            }
        }
        return result;
    }
    
    /**
     * Unlike recycle, this keeps the listener registered and the list non-null, so a later
     * updateSelection can fill it again.
     */
    public void destroyAllObjects() {
        objects.clear();
        cachedViews.clear();
    }
}
