/*
 * List adapter for one category feed: a title label, the feed's articles (capped at itemsPerFront
 * unless showAll) and videos, then nested category feeds from the configuration. The key
 * constructor locates the feed and forces a high-priority load when it is not ready or is ready
 * but empty; the feed constructor marks it as needing load and fills only if already ready. Both
 * register a listener with the data satellite that rebuilds the list when this feed or any listed
 * item becomes ready; recycle removes it. getParentFor returns the current feed for every
 * position.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.contentobjects.FeedContentObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoDataObject;
import com.telronor.application.datasatellite.staticobjects.LabelObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.OnDataObjectReadyListener;
import com.telronor.framework.datasatellite.interfaces.Displayable;
import com.telronor.framework.datasatellite.interfaces.Hierarchical;

import java.util.ArrayList;
import java.util.List;

public class CategoryFeedPageAdapter extends NewsBaseAdapter implements Hierarchical {	
	ArrayList<Displayable> objects;	
	Boolean showAllArticles = false;	
	FeedDataObject.Key key;
	FeedDataObject currFeed;
	
	/**
	 * Rebuilds when the ready object is this feed (matched by id) or is one of the shown items
	 * (matched by identity); the scan stops at the first match.
	 */
	private OnDataObjectReadyListener dataObjectsListener = new OnDataObjectReadyListener() {
		@Override
		public void onObjectReady(DataObject object) {
			if(object instanceof FeedDataObject && ((FeedDataObject)object).getId().equals(key.id)){
				initAdapter();
				Log.i("CategoryFeedPageAdapter", "Feed updated!!!!!!!");
			}else{
				for(Displayable obj : objects){
					if(obj == object){
						initAdapter();
						break;
					}
				}
			}
		}
	};
	
	public CategoryFeedPageAdapter(Activity activity,FeedDataObject.Key feedKey,boolean showAll) {
		super(activity);		
		objects = new ArrayList<Displayable>();	
		key = feedKey;
		showAllArticles = showAll;
		// Added before prepare below, so a ready notification from the load reaches this adapter.
		application.getDataSatellite().addDataObjectListener(dataObjectsListener);
		currFeed = (FeedDataObject)application.getDataSatellite().locateObject(key);
		// Example: a ready feed with zero items is set back to not initialized, given high
		// priority and prepared again.
		if(currFeed.getState() == DataObject.STATE_READY && ((FeedContentObject)currFeed.getContentObject()).getItemsList().size() > 0){			
			initAdapter();			
		}else{
			// a ready but empty feed is reset and loaded again
			if(currFeed.getState() == DataObject.STATE_READY)
				currFeed.setState(DataObject.STATE_NOT_INITIALIZED);
			currFeed.setPriority(DataObject.HIGH_PRIORITY);			
			currFeed.prepare();
		}
	}
	
	public CategoryFeedPageAdapter(Activity activity,FeedDataObject feed,boolean showAll) {
		super(activity);		
		objects = new ArrayList<Displayable>();	
		showAllArticles = showAll;		
		this.currFeed = feed;
		currFeed.setNeedLoad(true);
		key = feed.getSelfKey(); 
		if(currFeed.getState() == DataObject.STATE_READY){			
			initAdapter();			
		}
		
		application.getDataSatellite().addDataObjectListener(dataObjectsListener);
	}

	/**
	 * Removes the listener added at construction; the owning schema calls this when it is destroyed.
	 */
	public void recycle() {
		application.getDataSatellite().removeDataObjectListener(dataObjectsListener);
	}

	public void initAdapter(){
		// Only a ready feed with a non-null items list is filled; otherwise the list and views
		// stay as they were.
		if(currFeed != null && currFeed.getState() == DataObject.STATE_READY && ((FeedContentObject)currFeed.getContentObject()).getItemsList() != null){
			fillList();	
			notifyDataSetChanged();
		}
	}
	
	private void fillList() {		
		objects.clear();
		// The label is always at position 0, before any item.
		objects.add(new LabelObject(application, currFeed.getTitle()));
		
		if(currFeed.getState() == DataObject.STATE_READY){
			FeedContentObject feedContent = (FeedContentObject) currFeed.getContentObject();		
			
			int articlesCounter = 0;		
			for(BaseDataObject dataObject : feedContent.getItemsList()){
				if(dataObject instanceof ArticleDataObject){				
					// Example: itemsPerFront 5 with showAll false keeps the first 5 articles;
					// videos are not counted and are always added.
					if((articlesCounter < currFeed.getItemsPerFront()) || (showAllArticles)){						
						// Each shown item is prepared, and its later ready notification matches by
						// identity in the listener, rebuilding the list.
						dataObject.prepare();
						objects.add((ArticleDataObject)dataObject);
						articlesCounter++;
					}
				}else if(dataObject instanceof VideoDataObject){
					objects.add((VideoDataObject)dataObject);
					dataObject.prepare();
				}
			}
		}
		
		NewsDataSatellite ds = (NewsDataSatellite)((NewsApplication)application).getDataSatellite();
		ConfigurationDataObject cdo = ds.getConfiguration();
		ConfigurationContentObject cco = (ConfigurationContentObject)cdo.getContentObject();
		// Nested category feeds are appended after all items.
		List<FeedDataObject> nestedFeeds = cco.getNestedCategories(currFeed.getId());
		
		if(nestedFeeds != null){
			for(FeedDataObject feed : nestedFeeds){
				objects.add(feed);
			}
		}
		
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		Displayable obj = objects.get(position); 
		
		// Nested feed rows are drawn with unread display turned off.
		if(obj instanceof FeedDataObject){
			((FeedDataObject)obj).setShowUnreadArticles(false);
		}	
		
		View view = null;
		if(obj != null){
			int flags = 0;
			if(obj instanceof ArticleDataObject){
				flags = 0;
			}
			view = obj.getView(application,this,convertView,flags);
		}		
		return view;
	}

	@Override
	public Object getParentFor(int position) {
		return currFeed;
	}

	public boolean getShowAllArticles() {
		return showAllArticles;
	}
}
