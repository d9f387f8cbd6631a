/*
 * Robolectric tests of starting without a network. The first test runs the app online, marks an
 * article favourite and leaves the main screen. It waits for the object map to be saved and the
 * process killed, then restarts offline and checks what was restored and what was pruned. The
 * second test starts offline with nothing cached and checks the dialog, and that its OK ends the
 * app. The helpers reach the application's data satellite.
 */
package com.telronor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Process;

import com.telronor.application.activities.MainActivity;
import com.telronor.application.activities.SplashBillingActivity;
import com.telronor.application.datasatellite.NewsDataSatellite;
import com.telronor.application.datasatellite.dataobjects.ArticleDataObject;
import com.telronor.testing.Host;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

	/**
	 * Polled by Host.idleUntil; true once the app has asked to kill its own process.
	 */
	private static final Callable<Boolean> KILLED = new Callable<Boolean>() {
		public Boolean call() {
			return ShadowProcess.wasKilled(Process.myPid());
		}
	};

	private static final Callable<Boolean> DIALOG_SHOWN = new Callable<Boolean>() {
		public Boolean call() {
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		}
	};

	@Test
	public void aFavouriteSurvivesLeavingAndAnOfflineStartWhileOldArticlesArePruned() throws Exception {
		MainActivity main = Host.startApp();
		Host.idleUntilLoaded();
		article("n1").setIsFavorite(true);

		// leaving the main screen starts the persisting worker, which prunes, saves and then kills
		// the app
		File oldImage = new File(satellite().getImageLoader(article("n2").getImageUrl()).getLocalPath());
		assertTrue(oldImage.exists());
		Host.leave(main);
		Host.idleUntil(KILLED);
		// The saved object map exists once the kill has happened.
		assertTrue(new File(NewsApplication.FILES_DIR, "objectMap.ser").exists());

		offline();
		ArticleDataObject favourite = article("n1");
		Host.startApp();
		// A different instance shows that the article was rebuilt from storage, not kept in
		// memory.
		assertNotSame(favourite, article("n1"));
		assertTrue(article("n1").getIsFavorite());
		// the sample feeds' articles are older than a week: all but the favourite are gone
		assertNull(article("n2"));
		assertFalse(oldImage.exists());
		// the restored content lets the main screen start, under the no-internet dialog
		assertEquals("Connection error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void anOfflineStartWithNothingCachedShowsTheDialogWhoseOkEndsTheApp() throws Exception {
		offline();
		Host.prepare();
		Robolectric.buildActivity(SplashBillingActivity.class).setup();
		Host.idleUntil(DIALOG_SHOWN);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet connection is available.", shadowOf(dialog).getMessage());
		// Showing the dialog alone does not end the app.
		assertFalse(KILLED.call());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(KILLED.call());
	}

	private static void offline() {
		Context application = RuntimeEnvironment.getApplication();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static NewsDataSatellite satellite() {
		return (NewsDataSatellite) ((NewsApplication) RuntimeEnvironment.getApplication()).getDataSatellite();
	}

	private static ArticleDataObject article(String id) {
		ArticleDataObject.Key key = new ArticleDataObject.Key();
		key.id = id;
		// A fresh key finds the article only if keys compare by id. An absent article gives null,
		// as the pruning check expects.
		return (ArticleDataObject) satellite().getObjectMap().get(key);
	}
}
