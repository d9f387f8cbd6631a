/*
 * Holds app-wide state: it builds the data satellite, binds the update service, sets up in-app
 * billing and shows connection and subscription dialogs on whichever activity is on top.
 * initApplication must run before most other calls. It creates the data satellite, starts loading
 * configuration, creates the handler that processPurchases needs, binds UpdateService and wakes
 * threads blocked in waitApplicationInitialized. Loading progress reaches the main activity as
 * handler messages: the counter notifications post start and stop codes, and handleMessage turns
 * them into showing or hiding the loading bar. Billing state lives in static flags set by the
 * billing observer and in the SubscriptionController built by resolveSubscription.
 */
package com.telronor.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.billing.ConfirmWorker;
import com.telronor.application.billing.SubscriptionController;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.contentobjects.ConfigurationContentObject;
import com.telronor.application.datasatellite.dataobjects.ConfigurationDataObject;
import com.telronor.application.services.UpdateService;
import com.telronor.application.utils.ActivityUtils;
import com.telronor.application.utils.NewsUncaughtExceptionHandler;
import com.telronor.framework.R;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.datasatellite.DataObject;

import java.io.IOException;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class NewsApplication extends MMAFApplication {

	/**
	 * Message codes posted through postMessage by the counter notifications and read back in
	 * handleMessage.
	 */
	protected static final int MESSAGE_LOADING_STARTED = 1;
	protected static final int MESSAGE_LOADING_STOPED = 2;

	/**
	 * Page type identifiers exposed as public constants; none of them is read inside this class.
	 */
	public static final String FRONT_PAGE = "MMFFrontPageViewController";
	public static final String ARTICLE_PAGE = "ArticlePage";
	public static final String CATEGORY_FEED_PAGE = "MMFCategoryFeedViewControllerLoader";
	public static final String WEB_VIEW_PAGE = "MMFWebViewControllerLoader";
	public static final String FAVORITE_PAGE = "MMFFavoriteArticlesFeedViewController";
	public static final String HOTTOPIC_PAGE = "MMFHotTopicsViewController";
	public static final String VIDEO_GALLERY_PAGE = "MMFVideoGallerySectionListViewController";
	public static final String IMAGE_GALLERY_PAGE = "MMFImageGalleryListViewController";
	public static final String CONTENT_PAGE = "MMFMoreSectionsViewController";
	public static final String ITIP_PAGE = "MMFiTipsViewController";

	private static final String TAG = "NewsApplication";

	/**
	 * Absolute path of the app's private files directory, set in onCreate; it stays empty until
	 * then.
	 */
	public static String FILES_DIR = "";

	/**
	 * Monitor shared by initApplication and waitApplicationInitialized. A waiter rechecks
	 * isApplicationInitialized after every wake-up.
	 */
	private Object initLock = new Object();

	/**
	 * Set when the service binding connects and cleared on disconnect, so every use checks it for
	 * null first.
	 */
	private UpdateService updateService;

	private MainActivity mainActivity;

	protected static boolean isSubscriptionPossible = false;

	/**
	 * Created in initApplication. processPurchases posts to it, so initApplication must have run
	 * before any purchase is processed.
	 */
	protected Handler handler;
	
	protected SubscriptionController subscriptionController;
	
	/**
	 * Static flag written by onBillingChecked and read by isBillingSupported.
	 */
	protected static boolean isBillingSupported = false;

	/**
	 * Billing configuration handed to BillingController in initSubscription.
	 */
	private BillingController.IConfiguration billingConfig = new net.robotmedia.billing.BillingController.IConfiguration() {
		@Override
		public byte[] getObfuscationSalt() {
			return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		}

		@Override
		public String getPublicKey() {
			// Returns the key from the loaded configuration, or an empty string before
			// initApplication has created the data satellite.
			String androidPublickKey = "";
			if (dataSatellite != null) {
				ConfigurationDataObject cdo = (ConfigurationDataObject) dataSatellite.getConfiguration();
				ConfigurationContentObject cco = ((ConfigurationContentObject) cdo.getContentObject());
				Log.i("GETTING KEY", cco.getAndroidPublickKey());
				androidPublickKey = cco.getAndroidPublickKey();
			}
			return androidPublickKey;
		}
	};

	private IBillingObserver mBillingObserver = new IBillingObserver() {
		@Override
		public void onTransactionsRestored() {
		}

		@Override
		public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		}

		@Override
		public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
			// Only a PURCHASED state marks the subscription valid, but every state change still
			// runs processPurchases so stored transactions get confirmed.
			if (state == Transaction.PurchaseState.PURCHASED) {
				SubscriptionController.setSubscriptionValid(true);
			}
			processPurchases();
		}

		@Override
		public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		}

		@Override
		public void onBillingChecked(boolean supported) {
			isBillingSupported = supported;
		}
	};
	
	/**
	 * Reads every transaction the billing library has stored for this context and queues one
	 * ConfirmWorker per transaction on the handler, so confirmations run one after another on the
	 * handler's thread; an empty list queues nothing.
	 */
	protected void processPurchases() {

		List<Transaction> transactions = BillingController.getTransactions(this);

		for (Transaction t : transactions) {
			ConfirmWorker worker = new ConfirmWorker(t, handler);
			handler.post(worker);
		}
	}

	@Override
	protected boolean handleMessage(Message msg) {
		// Returns true only when a loading message reached an existing main activity; unknown
		// codes and a missing activity both give false.
		boolean result = true;
		switch (msg.what) {
			// without a main activity the message falls through and is reported as unhandled
			case MESSAGE_LOADING_STARTED:
				if (mainActivity != null) {
					mainActivity.showLoadingBar(true);
					break;
				}
			case MESSAGE_LOADING_STOPED:
				if (mainActivity != null) {
					mainActivity.showLoadingBar(false);
					break;
				}
			default:
				result = false;
				break;
		}
		return result;
	}
	
	@Override
	public void notifyIncrementedCounter() {
		// Every counter increment posts a start message, so the loading bar is shown again on each
		// increment.
		postMessage(MESSAGE_LOADING_STARTED);
	}

	@Override
	public void notifyObjectCounter() {
		// The superclass bookkeeping runs first, then the stop message hides the loading bar.
		super.notifyObjectCounter();

		postMessage(MESSAGE_LOADING_STOPED);
	}
	@Override
	public void onCreate() {
		// Only the context and the crash handler are set here; the heavier setup waits for
		// initApplication.
		appContext = this;
		Thread.setDefaultUncaughtExceptionHandler(new NewsUncaughtExceptionHandler(this));
		FILES_DIR = getFilesDir().getAbsolutePath();
		Log.e(TAG, FILES_DIR);
	}

	public void resolveSubscription() {
		initSubscription();
	}

	/**
	 * Ready only when the data satellite exists, its configuration object is loaded and that
	 * object is in STATE_READY; a null at any step gives false.
	 */
	public boolean isApplicationInitialized() {
		NewsDataSatellite ds = (NewsDataSatellite) getDataSatellite();
		ConfigurationDataObject cdo = null;
		if (ds != null) {
			cdo = ds.getConfiguration();
		} 
		return cdo != null && cdo.getState() == DataObject.STATE_READY;
	}

	/**
	 * BillingController must receive its configuration before SubscriptionController is built and
	 * validates. If an unconfirmed purchased transaction already exists, the subscription is
	 * treated as valid at once and confirmation is queued.
	 */
	private void initSubscription() {
		BillingController.setDebug(false);
		BillingController.setConfiguration(billingConfig);
		subscriptionController = new SubscriptionController(this);
		subscriptionController.validateSubscription();

		if (subscriptionController.hasUnconfirmedPurchasedTransaction()) {
			SubscriptionController.setSubscriptionValid(true);
			processPurchases();
		}

	}

	@Override
	protected NewsDataSatellite createDataSatellite() {
		return new NewsDataSatellite(this);
	}

	public void initApplication() {
		// Configuration loading starts right after creation, which is what lets
		// isApplicationInitialized turn true later.
		dataSatellite = createDataSatellite();
		((NewsDataSatellite) dataSatellite).initializeConfiguration();
		handler = new Handler();
		doBindService();
		// Wakes every waiter. Each one rechecks readiness and goes back to waiting if the
		// configuration is not yet in STATE_READY.
		synchronized (initLock) {
			initLock.notifyAll();
		}
		appContext = this;

		// Registered as the last step and unregistered in onTerminate.
		BillingController.registerObserver(mBillingObserver);

	}

	/** {@inheritDoc} */
	@Override
	public boolean startUpdate() {
		boolean result = false;
		// Reports whether a feed update was requested, which happens only when the network is
		// available.
		if (appContext.isNetworkAvailable()) {
			((NewsDataSatellite) dataSatellite).updateFeeds();
			result = true;
		}
		return result;
	}

	public void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Blocks the calling thread until the configuration is ready. An interrupt is only logged and
	 * the loop goes on, so interrupting never ends the wait.
	 */
	public void waitApplicationInitialized() {
		synchronized (initLock) {
			while (!isApplicationInitialized()) {
				try {
					initLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onTerminate() {
		BillingController.unregisterObserver(mBillingObserver);
		super.onTerminate();
	}

	public void startBackgroundPersistingToDB() {
		// Persistence starts only if the service is bound, but the counter task runs either way.
		if (updateService != null) {
			updateService.startPersistanceToDB();
		}
		runCountertask();
		Log.d(TAG, "trying to start persistance");
	}

	public void stopBackgroundPersistingToDB() {
		if (updateService != null) {
			updateService.stopPersistanceToDB();
		} 
		// Also posts the stop message through notifyObjectCounter, which hides the loading bar.
		notifyObjectCounter();
	}

	void doBindService() {
		Intent i = new Intent(this, UpdateService.class);
		// Starting the service before binding keeps it running after the binding goes away, as
		// Android does for started services.
		startService(i);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			updateService = ((UpdateService.USBinder) binder).getService();
			Log.d(TAG, "service connected");
		}

		public void onServiceDisconnected(ComponentName className) {
			updateService = null;
		}
	};

	/** {@inheritDoc} */

	@Override
	public void showNoInternetDialog(boolean isKill) {

		// Does nothing when online. Otherwise it first forces the configured locale, so the
		// dialog's string resources use that language.
		if (isNetworkAvailable() == false) {
			String loc = getDataSatellite().getResource("pl__Display_applicationLocale");
			if (loc != null) {
				ActivityUtils.forceLocaleByKey(this, loc);
			}
			final boolean killApp = isKill;
			AlertDialog alertDialog = new AlertDialog.Builder(getActivityOnTop()).create();
			alertDialog.setTitle(R.string.str_connection_error);
			alertDialog.setMessage(getString(R.string.str_connection_not_available));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// With the kill flag set, OK clears the activity stack, marks the app for
					// killing and kills it; without it, OK only closes the dialog.
					if (killApp) {
						appContext.clearActivityStack();
						appContext.setNeedKill(true);
						appContext.killApp();
					}
				}
			});
			alertDialog.show();
		}
	}

	/** {@inheritDoc} */

	@Override
	public void showNoInternetDialog(Activity activity, boolean finishIfNoInet) {
		if (isNetworkAvailable() == false) {
			String loc = getDataSatellite().getResource("pl__Display_applicationLocale");
			if (loc != null) {
				ActivityUtils.forceLocaleByKey(this, loc);
			}
			final boolean isKill = finishIfNoInet;
			final Activity activityOnT = activity;
			AlertDialog alertDialog = new AlertDialog.Builder(getActivityOnTop()).create();
			alertDialog.setTitle(R.string.str_connection_error);
			alertDialog.setMessage(getString(R.string.str_connection_not_available));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Finishes the activity passed in, even though the dialog is attached to
					// whichever activity is on top.
					if (isKill) {
						activityOnT.finish();
					}
				}
			});
			alertDialog.show();
		}
	}

	public void showSubscriptionStatusDialog(boolean isPurchased) {
		try {
			final Dialog dialog = new Dialog(getActivityOnTop());

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.subscription_dialog_view);
		
			TextView tvMessage = (TextView) dialog.findViewById(R.id.tvSubsMessage);
			TextView tvKey = (TextView) dialog.findViewById(R.id.tvActivationKey);
			Button btnOk = (Button) dialog.findViewById(R.id.btnConfirm);
			
			tvMessage.setText(isPurchased ? getString(R.string.subscr_your_activation_key) : getString(R.string.subscr_your_subscription_is_failed));
			String activationKey = subscriptionController.getActiovationKey();
			// The key is shown only after a successful purchase, and only if it is non-null and
			// not the "{empty}" marker; otherwise the key view keeps the layout's text.
			if (activationKey != null && !"{empty}".equals(activationKey) && isPurchased) {
				tvKey.setText(activationKey);
			}
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		
			dialog.show();

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public void showPurchaseDialog(final Bundle extras) {
		try {
			String message = getString(R.string.str_upgrade_subscription);
			String strBuy = getString(R.string.subscr_buy);
			String strSkip = getString(R.string.subscr_skip);
			final Dialog dialog = new Dialog(getActivityOnTop());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.subscription_purchase_dialog);
		
			TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
			tvMessage.setText(message);
		
			Button btnBuy = (Button) dialog.findViewById(R.id.btnBuy);
			btnBuy.setText(strBuy);
			btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Buy opens the billing activity with the given extras only when online.
					// Offline it shows the no-internet dialog without killing the app and leaves
					// this dialog open.
					if (appContext.isNetworkAvailable()) {
						ActivityUtils.startBillingActivity(getActivityOnTop(), extras);
						dialog.dismiss();
					} else {
						showNoInternetDialog(false);
					}
				}
			});
			Button btnSkip = (Button) dialog.findViewById(R.id.btnSkip);
			btnSkip.setText(strSkip);
			btnSkip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			
			dialog.show();
		
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public SubscriptionController getSubscriptionController() {
		return subscriptionController;
		
	}

	public boolean isBillingSupported() {
		return isBillingSupported;
	}

	@Override
	public void forceSerializeData() {
		// Background persistence stops first, then the whole object map is saved through the
		// service if it is bound. The object counter is reset even when saving fails or no service
		// is bound.
		stopBackgroundPersistingToDB();
		if (updateService != null) { 
			try {
				updateService.saveData(dataSatellite.getObjectMap());
			} catch (IOException e) {
				Log.i(TAG, e.getLocalizedMessage());
			}
		}
		dataSatellite.resetObjectCounter();
	}
}
