/*
 * Keeps the application's data objects in a map keyed by DataObject.Key, creating missing ones
 * through NewsDataObjectsFactory and restoring the map from a serialized file at start-up.
 * initializeConfiguration must run first: it fills the map and sets the configuration object that
 * the getResource, setResource and tryRelocateCDO calls read. Resource lookups ask the
 * configuration object first and fall back to the superclass, while writes go only to the
 * configuration object. It also creates an external picture cache directory and hands out one
 * ImageLoader per image URL.
 */
package com.telronor.application.datasatellite;

import android.os.Environment;
import android.util.Log;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.adapters.NewsBaseAdapter;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.datasatellite.DataSatellite;
import com.telronor.framework.loaders.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewsDataSatellite extends DataSatellite {
	private static final String TAG = "NewsDataSatellite";
	
	private ConfigurationDataObject configurationDataObject = null;
	File serializedFile = new File(NewsApplication.FILES_DIR,"objectMap.ser");
	
	private HashMap<String, ImageLoader> imageLoaders;
	
	private static final String RELATED = "related";
	
	public NewsDataSatellite(MMAFApplication application) {
		super(application);
		
		// mkdirs returns false when the directory already exists, so the second branch tells an
		// existing directory apart from a failed creation.
		String directoryName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + application.getPackageName() + "/cache/pics/";
		File direct = new File(directoryName);
		if(direct.mkdirs()) {
			Log.i(TAG, "BaseDir created!!!");
		} else if(direct.exists()){
			Log.i(TAG, "BaseDir exists");
		}
		
		// An empty .nomedia file keeps Android's media scanner from indexing the cached pictures.
		direct = new File(directoryName + ".nomedia");
	    try {
			if(direct.createNewFile()) {
				Log.i(TAG, "no media created");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	    if(direct.exists()) Log.i(TAG, "no media created");
	    imageLoaders = new HashMap<String, ImageLoader>();
	}

	public void initializeConfiguration() {
		// A missing or unreadable file gives null here, so the map starts empty and every object
		// is created fresh.
		objectsMap = (HashMap<DataObject.Key, DataObject>) getSavedData();	
		if(objectsMap == null) {
			objectsMap = new HashMap<DataObject.Key, DataObject>();
		} else {
			Log.i(TAG, "LOADED FROM THE FILE!!!");
		}
		
		ConfigurationDataObject.Key key = new ConfigurationDataObject.Key();
		key.id = ConfigurationDataObject.CDO_ID;
		configurationDataObject = (ConfigurationDataObject)locateObject(key);
		// A configuration object restored from the file is reset to high priority and
		// not-initialized before prepare(), just like a new one.
		configurationDataObject.setPriority(DataObject.HIGH_PRIORITY);
		configurationDataObject.setState(DataObject.STATE_NOT_INITIALIZED);
		configurationDataObject.prepare();
	}
	
	public boolean tryRelocateCDO() {
		// Returns true only when the network is available and the current configuration object
		// reports it needs relocation; then a fresh object replaces the map entry and is prepared
		// the same way as in initializeConfiguration.
		boolean result = false;
		if(application.isNetworkAvailable()) {
			if(configurationDataObject.isNeedRelocation()){
				ConfigurationDataObject.Key key = new ConfigurationDataObject.Key();
				key.id = ConfigurationDataObject.CDO_ID;
				configurationDataObject = (ConfigurationDataObject)relocateObject(key);
				configurationDataObject.setPriority(DataObject.HIGH_PRIORITY);
				configurationDataObject.setState(DataObject.STATE_NOT_INITIALIZED);
				configurationDataObject.prepare();
				result = true;
			}
		}
		return result;
	}
	
	public void updateFeeds(){
		ConfigurationDataObject.Key key = new ConfigurationDataObject.Key();
		key.id = ConfigurationDataObject.CDO_ID;
		// Reads the entry from the map again rather than trusting the field, so an object put
		// there by relocateObject replaces the field before updateFeeds runs.
		configurationDataObject = (ConfigurationDataObject)locateObject(key);
		configurationDataObject.updateFeeds();
	}

	@Override
	public ConfigurationDataObject getConfiguration() {
		return configurationDataObject;
	}
	
	public ImageLoader getImageLoader(String imageUrl) {
		// Loaders are created lazily and cached by URL, so repeated calls with the same URL return
		// the same ImageLoader.
		ImageLoader result = imageLoaders.get(imageUrl);
		if(result == null) {
			result = new ImageLoader(imageUrl, application);
			imageLoaders.put(imageUrl, result);
		}
		return result;
	}

	@Override
	public synchronized DataObject locateObject(DataObject.Key key) {
		DataObject obj = objectsMap.get(key);
		if(obj == null) {
			// On a miss the new object is stored under the key, so later calls with an equal key
			// return this same instance.
			DataObject newDO = NewsDataObjectsFactory.createDataObject(application, key);
			synchronized (objectsMap) {
				objectsMap.put(key, newDO);
				obj = newDO;
			}
		}
		return obj;
	}

	@Override
	public synchronized DataObject relocateObject(DataObject.Key key) {
		// Unlike locateObject, always builds a new object and overwrites any existing entry for
		// the key.
		DataObject newDO = NewsDataObjectsFactory.createDataObject(application, key);
		objectsMap.put(key, newDO);
		return newDO;
	}

	@Override
	public DataObject deleteObject(DataObject.Key key) {
		return objectsMap.remove(key);
	}

	@Override
	public NewsBaseAdapter getAdapter(Object key) {
		return AdaptersFactory.getListAdapter(application, key);
	}
	
	@Override
	public String getResource(String name) {
		String result = configurationDataObject.getConfigSettingsResource(name, null);
		if(result == null) {
			result = super.getResource(name);
		}
		return result;
	}

	@Override
	public int getResource(String name, int defValue) {
		int result = configurationDataObject.getConfigSettingsResource(name, defValue);
		// Falling back on equality means a configured value that equals defValue is treated as
		// unset: with defValue 0 and a stored 0, the superclass is asked.
		if(result == defValue) {
			result = super.getResource(name, defValue);
		}
		return result;
	}
	
	@Override
	public boolean getResource(String name, boolean defValue) {
		boolean result = configurationDataObject.getConfigSettingsResource(name, defValue);
		if(result == defValue) {
			result = super.getResource(name, defValue);
		}
		return result;
	}
	
	@Override
	public void setResource(String name, String value) {
		configurationDataObject.setConfigSettingsResource(name, value);
	}

	@Override
	public void setResource(String name, int value) {
		configurationDataObject.setConfigSettingsResource(name, value);
	}
	
	@Override
	public void setResource(String name, boolean value) {
		configurationDataObject.setConfigSettingsResource(name, value);
	}

	public Object getSavedData() {
		ObjectInputStream objIn = null;
		FileInputStream fIn = null;
		HashMap<DataObject.Key, DataObject> result = null;
		Object repairedMap = null;
		try {
			fIn = new FileInputStream(serializedFile);
			objIn = new ObjectInputStream (fIn);
			repairedMap = objIn.readObject ();
			objIn.close();
			// The restored map is copied into a new HashMap; only IOException and
			// ClassNotFoundException are caught, and both leave the result null.
			result = new HashMap<DataObject.Key, DataObject>((HashMap<DataObject.Key, DataObject>) repairedMap);
			
		} catch (IOException i) {
			Log.d(TAG, "No data to restore. Loading from inet");
		} catch(ClassNotFoundException cnfe) {
			Log.d(TAG, "Error while repairing data : " + cnfe.getMessage());
		} finally {
			// A read that throws skips objIn.close(), so the file is closed here as well.
			try {
				if(fIn != null) fIn.close();
			} catch (IOException i) {
			}
		}
		System.gc();
		return result;
	}
	
	@Override
	public List<DataObject> getReadyArticles() {
		List<DataObject> result = new ArrayList<DataObject>();
		Iterator<Map.Entry<DataObject.Key, DataObject>> it = objectsMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<DataObject.Key, DataObject> entry = it.next();
			// Entries are filtered by key type before the value is cast; the list order follows
			// the map's iteration order, which HashMap leaves unspecified.
			if(entry.getKey() instanceof ArticleDataObject.Key
					&& (((ArticleDataObject)entry.getValue()).getState() == DataObject.STATE_READY)) result.add(entry.getValue());
		}
		return result;
	}
}
