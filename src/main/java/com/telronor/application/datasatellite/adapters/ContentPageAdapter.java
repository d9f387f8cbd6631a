/*
 * List adapter for the top-level feeds named by the configuration, using the inherited
 * configurationDataObject. The constructor fills the list at once if the configuration is ready;
 * otherwise a data satellite listener fills it when a ConfigurationDataObject becomes ready.
 * recycle removes that listener.
 */
package com.telronor.application.datasatellite.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.OnDataObjectReadyListener;
import com.telronor.framework.datasatellite.interfaces.Displayable;

import java.util.ArrayList;
import java.util.List;

public class ContentPageAdapter extends NewsBaseAdapter {	
	private List<FeedDataObject> feeds;	
	private OnDataObjectReadyListener dataObjectsListener = new OnDataObjectReadyListener() {
		@Override
		public void onObjectReady(DataObject object) {
			if(object instanceof ConfigurationDataObject){
				initAdapter();				
			}
		}
	};
	
	public ContentPageAdapter(Activity activity) {
		super(activity);		
		feeds = new ArrayList<FeedDataObject>();				
		// Filled before the listener is added; a configuration not yet ready is picked up by the
		// listener instead.
		if(configurationDataObject.getState() == DataObject.STATE_READY)
			initAdapter();		
		
		application.getDataSatellite().addDataObjectListener(dataObjectsListener);
	}

	/**
	 * Removes the listener added at construction; the owning schema calls this when it is destroyed.
	 */
	public void recycle() {
		application.getDataSatellite().removeDataObjectListener(dataObjectsListener);
	}

	public void initAdapter(){
		setFeedsList();
		// Views are notified even when setFeedsList kept the old list.
		notifyDataSetChanged();
	}
	
	private void setFeedsList() {		
		if(configurationDataObject.getState() == DataObject.STATE_READY){		
			ConfigurationContentObject cco = (ConfigurationContentObject) configurationDataObject.getContentObject();
			// An empty feeds list leaves the current list untouched, so a configuration with no
			// feeds does not clear feeds already shown.
			if(cco.getFeedsList().size() > 0){			
				feeds.clear();
				for(FeedDataObject fdo : cco.getFeedsList()){
					feeds.add(fdo);			
				}
			}
		}
	}

	@Override
	public int getCount() {				
		return feeds.size();
	}

	@Override
	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataObject obj = feeds.get(position); 
		// Feed rows are drawn with unread display turned off.
		if(obj instanceof FeedDataObject){
			((FeedDataObject)obj).setShowUnreadArticles(false);
		}	
		
		View view = null;
		if(obj instanceof Displayable){
			int flags = 0;
			if(obj instanceof ArticleDataObject){
				flags = 0;
			}
			view = ((Displayable)obj).getView(activity,this,convertView,flags);
		}
		return view;
	}
}
