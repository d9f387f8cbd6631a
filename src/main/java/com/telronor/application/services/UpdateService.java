/*
 * Bound service that saves the data satellite's object map to a file and then kills the app.
 * startPersistanceToDB runs a PersistanceWorker thread that marks the app for killing, clears its
 * activities and waits on the object counter. The worker then prunes the map, serializes it
 * through saveData and calls killApp. Pruning keeps configured feeds, some special feed kinds, and
 * articles still listed in a configured feed once week-old non-favorites are dropped; other
 * articles go along with their stored images. Clients reach start and stop through the USBinder
 * returned from onBind.
 */
package com.telronor.application.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.contentobjects.FeedContentObject;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.application.datasatellite.dataobjects.BaseDataObject;
import com.telronor.application.datasatellite.dataobjects.BreakingNewsFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.datasatellite.dataobjects.FeedDataObject;
import com.telronor.application.datasatellite.dataobjects.GalleryFeedDataObject;
import com.telronor.application.datasatellite.dataobjects.HotTopicsSetDataObject;
import com.telronor.application.datasatellite.dataobjects.VideoGalleryFeedDataObject;
import com.telronor.framework.datasatellite.DataObject;
import com.telronor.framework.loaders.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdateService extends Service {

	private static final String TAG = "UpdateService";

	PersistanceWorker persistanceWorker;
	/**
	 * When false, the worker only logs how many map objects are in each state and saves nothing.
	 */
	public boolean SERVICE_SAVING_ENABLED = true;
	private String DIR = "";
	File serializationFile = null;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	USBinder mBinder = new USBinder();

	public void startPersistanceToDB() {
		Log.d(TAG, "startPersistanceToDB()");

		// Each call starts a new worker; the field keeps only the latest one, which
		// stopPersistanceToDB kills.
		persistanceWorker = new PersistanceWorker();
		persistanceWorker.start();
	}

	public void stopPersistanceToDB() {
		Log.d(TAG, "stopPersistanceToDB()");
		if (persistanceWorker != null) {
			persistanceWorker.kill();
			persistanceWorker = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		stopPersistanceToDB();
		super.onDestroy();
	}

	public void saveData(Object objectMap) throws IOException {

		serializationFile = new File(NewsApplication.FILES_DIR,
				"objectMap.ser");
		if (!serializationFile.exists()) {
			serializationFile.createNewFile();
		}

		// Opening the stream truncates any earlier file, so each save replaces the previous
		// snapshot.
		FileOutputStream fOut = new FileOutputStream(serializationFile);
		ObjectOutputStream objOut = new ObjectOutputStream(fOut);

		try {
			// Writing under the map's lock keeps cleanMap, which locks the same map, from changing
			// it mid-write.
			synchronized (objectMap) {
				objOut.writeObject(objectMap);
			}
			objOut.flush();
		} finally {
			// Closed even when the write throws.
			objOut.close();
		}

		Log.d(TAG, "serialized successfully");
	}

	/**
	 * Both are set in cleanMap, and clearOldArticlesAndReturnList reads feedList, so feedList must
	 * be assigned before that method runs.
	 */
	List<ArticleDataObject> articleList = null;
	List<FeedDataObject> feedList = null;

	class PersistanceWorker extends Thread {

		/**
		 * Set by kill and checked just before saving, so a kill that lands while waiting or
		 * pruning skips writing the file.
		 */
		boolean interrupted = false;
		NewsApplication app;
		FileOutputStream fOut;
		ObjectOutputStream objOut;

		PersistanceWorker() {
			app = (NewsApplication) UpdateService.this.getApplication();
		}

		public void kill() {
			// The flag is set before the interrupt, so the check before saving sees it even if the
			// waiting step does not react to the interrupt.
			interrupted = true;
			interrupt();
			if (objOut != null) {
				try {
					objOut.close();
				} catch (IOException e) {
					Log.i(TAG, "error while killing PersistanceWorker: "
							+ e.getMessage());
				}
			}
		}

		@Override
		public void run() {

			Map<DataObject.Key, DataObject> objectMap = app
					.getDataSatellite().getObjectMap();
			// Without an object map there is nothing to save, and the app is not killed either.
			if (objectMap == null) {
				return;
			}
			try {
				if (SERVICE_SAVING_ENABLED) {
					Log.d(TAG, "waiting for object counter");
					app.setNeedKill(true);
					app.clearActivityStack();
					app.waitObjectCounter();
					Log.d(TAG, "counter is 0");
					cleanMap(objectMap);
					if (interrupted == false) {
						saveData(objectMap);
					}
					// The app is killed even when a kill skipped the save; an exception in any
					// earlier step skips the kill as well.
					app.killApp();
				} else {
					logNotReadyDataObjects(objectMap);
				}
			} catch (Exception ioe) {
				Log.i(TAG, "serialization problem: " + ioe.getMessage());
			}

		}

		private void cleanMap(
				final Map<DataObject.Key, DataObject> objectMap) {
			// The configuration object is found with a freshly built key holding the fixed
			// configuration id, and its feed list decides which feeds survive.
			ConfigurationDataObject.Key key = new ConfigurationDataObject.Key();
			key.id = ConfigurationDataObject.CDO_ID;

			ConfigurationDataObject cdo = (ConfigurationDataObject) objectMap
					.get(key);
			ConfigurationContentObject cco = (ConfigurationContentObject) cdo
					.getContentObject();
			feedList = cco.getFeedsList();

			// Without a configured feed list nothing is pruned, and the map is saved whole.
			if (feedList == null) {
				return;
			}

			synchronized (objectMap) {

				// Old articles are trimmed from the feeds first, so the kept-article list already
				// excludes them when the map is scanned.
				articleList = clearOldArticlesAndReturnList(cco, objectMap);

				Iterator<Map.Entry<DataObject.Key, DataObject>> iterator = objectMap
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<DataObject.Key, DataObject> entry = iterator
							.next();
					FeedDataObject feed = null;
					if (entry.getValue() instanceof FeedDataObject)
						feed = (FeedDataObject) entry.getValue();
					// A feed entry survives if it is configured or a hot topic, or if it is a
					// gallery, video gallery, hot-topics-set or breaking-news feed; any other feed
					// is dropped.
					if (entry.getKey() instanceof FeedDataObject.Key) {
						if (feedList.contains(feed) == false
								&& !(feed instanceof GalleryFeedDataObject)
								&& !(feed instanceof HotTopicsSetDataObject)
								&& !(feed instanceof VideoGalleryFeedDataObject)
								&& !feed.getIsHotTopic()
								&& !(feed instanceof BreakingNewsFeedDataObject)) {
							iterator.remove();
						}
					} else if (entry.getKey() instanceof ArticleDataObject.Key) {
						ArticleDataObject currArticle = (ArticleDataObject) entry
								.getValue();
						// An article is dropped when no configured feed still lists it, including
						// those trimmed as week-old above.
						if (articleList.contains(currArticle) == false) {
							iterator.remove();

							// Remove the dropped article's image from device
							// storage.
							ImageLoader imgLoader = ((NewsDataSatellite) app
									.getDataSatellite())
									.getImageLoader(currArticle.getImageUrl());
							imgLoader.delete();
						}
					}

				}
			}
		}

		/**
		 * For each configured feed, drops non-favorite articles older than a week from the feed's
		 * item list, then returns the remaining items; the caller drops the others from the map
		 * with their images. Every item must be an ArticleDataObject.
		 */
		private List<ArticleDataObject> clearOldArticlesAndReturnList(
				ConfigurationContentObject cco,
				Map<DataObject.Key, DataObject> objectMap) {
			List<ArticleDataObject> result = new ArrayList<ArticleDataObject>();
			for (FeedDataObject feed : feedList) {
				FeedContentObject feedContent = (FeedContentObject) feed
						.getContentObject();
				if (feedContent != null) {
					if (feedContent.getItemsList() != null) {
						List<BaseDataObject> articles = feedContent
								.getItemsList();
						Iterator<BaseDataObject> iteratorADO = articles
								.iterator();
						while (iteratorADO.hasNext()) {
							ArticleDataObject article = (ArticleDataObject) iteratorADO
									.next();
							if (article.getIsFavorite() == false) {
								// Both sides are epoch milliseconds, and the cutoff is recomputed
								// for each article: run at noon on the 10th, an article stamped
								// 11:00 on the 3rd falls before it.
								if (article.getLongTimeStamp() < getWeekAgoLongTime()) {
									iteratorADO.remove();
								}
							}
						}
						for (BaseDataObject article : feedContent
								.getItemsList()) {
							result.add((ArticleDataObject) article);
						}
					}
				}
			}
			return result;
		}

		private long getWeekAgoLongTime() {
			Calendar currentCalendar = Calendar.getInstance();
			// Calendar rolls back across month ends: the 3rd, after a 30-day month, minus seven
			// days gives the 26th of that earlier month.
			currentCalendar.add(Calendar.DAY_OF_MONTH, -7);
			return currentCalendar.getTime().getTime();
		}

		private void logNotReadyDataObjects(
				Map<DataObject.Key, DataObject> objectMap) {
			final String TAG = "UNREADY OBJECT";
			Log.i(TAG, "Total objects in map: " + objectMap.size());
			int readyObjects = 0;
			int notInitializedObjects = 0;
			int loadingObjects = 0;
			int proceedObjects = 0;
			Iterator<Map.Entry<DataObject.Key, DataObject>> it = objectMap
					.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<DataObject.Key, DataObject> entry = it.next();
				DataObject obj = entry.getValue();
				// Each state is counted separately, so an object in any other state is in the
				// total but in none of the four counts.
				if (obj.getState() == DataObject.STATE_READY) {
					readyObjects++;
				}
				if (obj.getState() == DataObject.STATE_NOT_INITIALIZED) {
					notInitializedObjects++;
				}
				if (obj.getState() == DataObject.STATE_LOAD) {
					loadingObjects++;
				}
				if (obj.getState() == DataObject.STATE_PROCEED) {
					proceedObjects++;
				}
			}
			Log.i(TAG, "Not initialized: " + notInitializedObjects);
			Log.i(TAG, "Loading: " + loadingObjects);
			Log.i(TAG, "Proceed: " + proceedObjects);
			Log.i(TAG, "Ready: " + readyObjects);
		}

		/**
		 * Asks each configured feed to prepare all its articles, then waits on the application's
		 * object counter; feedList must already have been set by cleanMap.
		 */
		private void prepareAllFeeds() {
			for (FeedDataObject feed : feedList) {
				feed.prepareAllArticles();
			}
			app.waitObjectCounter();
		}
	}

	public class USBinder extends Binder {
		public UpdateService getService() {
			return UpdateService.this;
		}
	}

}
