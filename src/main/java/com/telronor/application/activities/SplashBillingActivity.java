/*
 * Launcher that shows a spinner, starts the application's initialisation and then polls every 100
 * ms on the UI thread until that reports done. Once it is ready, a needed relocation is tried at
 * most once, with polling resuming after it starts. Offline with a relocation needed, the
 * no-internet dialog is shown and polling stops. Otherwise a worker thread resolves the
 * subscription, then posts back to start the main activity and finish the splash.
 */
package com.telronor.application.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.telronor.application.NewsApplication;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.utils.ActivityUtils;

/**
 * The launcher. Initializes the application, waits without blocking the UI thread until the
 * configuration is ready, resolves the subscription off the UI thread and then shows the main
 * screen.
 */
public class SplashBillingActivity extends NewsBaseActivity {

	private static final int CHECK_DELAY = 100;

	private NewsApplication application;

	private Handler handler = new Handler();

	/**
	 * Limits the relocation to one try; if isNeedRelocation is still true at the next poll, the
	 * code goes on to the subscription step.
	 */
	private boolean relocationTried = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		application = (NewsApplication) getApplication();
		// The application's Handlers bind to the calling thread, so this runs on the UI thread.
		application.initApplication();
		handler.post(checkConfiguration);
	}

	private final Runnable checkConfiguration = new Runnable() {
		public void run() {
			// Ends the polling loop once the activity is closing, so no further posts are queued.
			if (isFinishing()) {
				return;
			}
			// READY is reached even when the download fails.
			if (!application.isApplicationInitialized()) {
				handler.postDelayed(this, CHECK_DELAY);
				return;
			}
			NewsDataSatellite ds = (NewsDataSatellite) application.getDataSatellite();
			if (ds.getConfiguration().isNeedRelocation()) {
				if (!application.isNetworkAvailable()) {
					// Offline with no configuration cached: nothing to show.
					application.showNoInternetDialog(true);
					return;
				}
				if (!relocationTried) {
					relocationTried = true;
					// A true return polls again after CHECK_DELAY; a false one goes straight on to
					// the subscription check.
					if (ds.tryRelocateCDO()) {
						handler.postDelayed(this, CHECK_DELAY);
						return;
					}
				}
			}
			// The subscription check talks to the subscription server.
			new Thread(new Runnable() {
				public void run() {
					application.resolveSubscription();
					// Starting the main activity and finishing go back to the UI thread through
					// the handler.
					handler.post(new Runnable() {
						public void run() {
							ActivityUtils.startMainActivity(SplashBillingActivity.this);
							finish();
						}
					});
				}
			}).start();
		}
	};
}
