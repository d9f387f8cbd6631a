/*
 * Keeps the static state every test shares: one content server per JVM, the
 * "news.configuration.url" system property and the controllers map. startApp calls prepare,
 * launches the launcher activity and polls the main looper until the app asks for MainActivity.
 * That request is then started through startActivity, which records the controller so leave can
 * tear it down. The idle helpers run the main looper, and the timed ones let the clock and
 * background threads move on too. contentServer must run before anything reads the property, which
 * prepare and useConfiguration both ensure.
 */
package com.telronor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.activities.NewsSchemaActivity;
import com.telronor.application.services.UpdateService;
import com.telronor.framework.application.MMAFApplication;
import com.telronor.framework.schemas.ViewSchema;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of running the app, as its users start it: the content server stand-in, the
 * configuration setting pointing at it, the permissions an install grants, the launcher intent,
 * and the main looper run until the app reaches a state.
 */
public final class Host {

	/**
	 * The wall-clock limit for idleUntil, in milliseconds: 30 seconds.
	 */
	private static final long TIMEOUT = 30000;

	private static ContentServer server;

	/**
	 * Maps each activity started through startActivity to its controller. Weak keys let entries go
	 * once an activity is no longer referenced. leave needs an entry here, since remove returns
	 * null for other activities.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

	private Host() {
	}

	/** Starts the content server stand-in once and points the configuration setting at it. */
	public static synchronized ContentServer contentServer() throws IOException {
		// The server is built on the first call only. Later calls keep its port and leave the
		// property as it stands, including a file set by useConfiguration.
		if (server == null) {
			server = new ContentServer(new File("stubs/content"));
			System.setProperty("news.configuration.url", server.getBaseUrl() + "/configuration.php");
		}
		return server;
	}

	/**
	 * Points the configuration setting at another file of the content server, such as
	 * "configuration-da.plist"; "configuration.php" is the one the app is usually given.
	 */
	public static void useConfiguration(String file) throws IOException {
		// contentServer runs first, so the server exists before its base URL is read.
		System.setProperty("news.configuration.url", contentServer().getBaseUrl() + "/" + file);
	}

	/**
	 * What the device gives the installed app: the content server reached through the setting,
	 * the permissions granted at install, and the update service bound when the app binds it.
	 */
	public static void prepare() throws IOException {
		contentServer();
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Binding UpdateService then hands back the binder of a service Robolectric has created,
		// so the app talks to a real UpdateService instance.
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, UpdateService.class),
				Robolectric.setupService(UpdateService.class).onBind(null));
	}

	/** Launches the launcher activity and runs the app until MainActivity is showing. */
	public static MainActivity startApp() throws Exception {
		prepare();
		final Application application = RuntimeEnvironment.getApplication();
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// The launcher class is resolved from the manifest's launch intent, so the app starts at
		// whatever activity it declares.
		Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Robolectric.buildActivity(launcherClass, launcher).setup();
		// This one-element array carries the intent out of the anonymous Callable, which can only
		// capture final locals.
		final Intent[] main = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes one started intent. Intents for other activities are dropped,
				// and once MainActivity's intent is found it is kept even when later polls return
				// null.
				Intent next = shadowOf(application).getNextStartedActivity();
				if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
					main[0] = next;
				}
				return main[0] != null;
			}
		});
		return startActivity(MainActivity.class, main[0]);
	}

	/** Starts an activity the app asked for (an intent it passed to startActivity). */
	public static <T extends Activity> T startActivity(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** Leaves an activity the host started, as the user does: it is paused, stopped and destroyed. */
	public static void leave(Activity activity) {
		controllers.remove(activity).pause().stop().destroy();
	}

	/** The schema shown by the current tab. */
	public static ViewSchema currentTabSchema(MainActivity main) {
		return ((NewsSchemaActivity) main.getCurrentActivity()).getCurrentSchema();
	}

	/** Runs the main looper's pending messages. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock going on as a device's does, letting background threads
	 * work, until the condition holds.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Each round moves the looper clock 20 ms and sleeps 20 ms of real time, so background
		// threads can post results. The deadline is wall time: about 750 rounds before the error.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + condition);
			}
			Thread.sleep(20);
		}
	}

	/** Runs the app until no data object is loading. */
	public static void idleUntilLoaded() throws Exception {
		final MMAFApplication app = (MMAFApplication) RuntimeEnvironment.getApplication();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A zero object counter is taken to mean that no data object is still loading.
				return app.getDataSatellite().getObjectCounter() == 0;
			}
		});
	}
}
