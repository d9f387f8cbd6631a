/*
 * Central registry for data objects: a key-to-object map for subclasses, a count of objects
 * started but not yet ready, and listeners told when each one becomes ready. DataObject.prepare
 * raises the count and informDataObjectReady lowers it, waking MMAFApplication.waitObjectCounter
 * when it reaches zero. The getResource overloads read string resources by name, with a fallback.
 * Subclasses decide how objects are located, relocated, deleted and shown through adapters.
 */
package com.telronor.framework.datasatellite;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;

import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.loaders.DataLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DataSatellite {
	
	public static final int QUALITY_BEST = 0x0064;
	public static final int QUALITY_THUMBNAIL = 0x0008;
	public static final String THUMB_PREFIX = "thumbnail_";

	protected MMAFApplication application;

	protected DataLoader dataLoader;
	
	/**
	 * Changed under lock by the counter methods; the decrement stops at zero.
	 */
	protected int dataObjectCounter = 0;
	
	protected ThreadsServer threadsServer;
	
	protected Handler messageHandler;
	
	/**
	 * informDataObjectReady loops over this plain list, so a listener that adds or removes
	 * listeners inside onObjectReady makes that loop throw ConcurrentModificationException.
	 */
	private ArrayList<OnDataObjectReadyListener> listeners = new ArrayList<OnDataObjectReadyListener>();
	
	private Object lock = new Object();
	
	protected Map<DataObject.Key, DataObject> objectsMap = new HashMap<DataObject.Key, DataObject>();
	
	public DataSatellite(MMAFApplication application) {
		
		this.application = application;
		dataLoader = DataLoader.getInstance(messageHandler);
		threadsServer = ThreadsServer.getInstance();		
	}
	
	public abstract DataObject getConfiguration();

	public void addDataObjectListener(OnDataObjectReadyListener listener) {
		listeners.add(listener);
	}
	
	public void removeDataObjectListener(OnDataObjectReadyListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Each call lowers the counter by one, not below zero, wakes waitObjectCounter if the counter
	 * is now zero, then tells every listener in registration order on the caller's thread.
	 * Example: the counter goes from 1 to 0, so waiters are notified before the listeners run.
	 */
	public synchronized void informDataObjectReady(DataObject dataObject) {
		decrementObjectCounter();
		
		Log.i("DataObjectCounter -- ", "Remains: " + dataObjectCounter);
		
		if(dataObjectCounter == 0)
			this.application.notifyObjectCounter();
		
		for(OnDataObjectReadyListener listener : listeners) {
			listener.onObjectReady(dataObject);
		}
	}
	
	public int getObjectCounter() {
		synchronized (lock) {
			return this.dataObjectCounter;
		}
	}
	
	public void incrementObjectCounter() {
		synchronized (lock) {
			dataObjectCounter++;
		}
		// Runs after the lock is released, on the thread that called prepare.
		this.application.notifyIncrementedCounter();
	}
	
	public void decrementObjectCounter() {
		synchronized (lock) {
			if(dataObjectCounter > 0)
				dataObjectCounter--;
		}
	}
	
	public void resetObjectCounter() {
		synchronized (lock) {
			dataObjectCounter = 0;
		}
	}
	
	/**
	 * Looks up a string resource by name in the application's package; an unknown name gives an
	 * empty string.
	 */
	public String getResource(String name) {
		String value = "";
		Resources res = application.getResources();
	    int id = res.getIdentifier(name, "string", application.getPackageName());
	    if(id != 0)
	    	value = res.getString(id);
		return value;
	}
	
	public int getResource(String name, int defaultValue) {
		int value = defaultValue;
		Resources res = application.getResources();
	    int id = res.getIdentifier(name, "string", application.getPackageName());
	    // The default covers only a missing resource; a resource text that is not a decimal
	    // integer makes parseInt throw NumberFormatException.
	    if(id != 0)
	    	value = Integer.parseInt(res.getString(id));
		return value;
	}
	
	public boolean getResource(String name, boolean defaultValue) {
		boolean value = defaultValue;
		Resources res = application.getResources();
	    int id = res.getIdentifier(name, "string", application.getPackageName());
	    if(id != 0)
	    	value = Boolean.parseBoolean(res.getString(id));
		return value;
	}
	
	public void setResource(String name, String value) {
		
	}
	
	public void setResource(String name, int value) {
		
	}
	
	public void setResource(String name, boolean value) {
		
	}
	
	public String printTrace(StackTraceElement st[]) {
		StringBuffer sb = new StringBuffer();
		for(StackTraceElement el : st) {
			sb.append(el.toString());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	public DataLoader getDataLoader() {
		return dataLoader;
	}
	
	public Map<DataObject.Key, DataObject> getObjectMap() {
		return objectsMap;
	}
	
	public abstract BaseAdapter getAdapter(Object input);
	
	public abstract DataObject deleteObject(DataObject.Key key);
	
	public abstract List<DataObject> getReadyArticles();
	
	public abstract DataObject locateObject(DataObject.Key key);
	
	public abstract DataObject relocateObject(DataObject.Key key);
	
}
