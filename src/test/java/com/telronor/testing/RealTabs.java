/*
 * Each nested class is a Robolectric shadow with no methods of its own. Declaring it displaces
 * Robolectric's built-in shadow, so the real framework code of that class runs. NoSdkSandbox is
 * the exception: it replaces a single static method with a fixed answer.
 */
package com.telronor.testing;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of the tab classes keep tabs in a list and start no tab content.
 * These shadows (robolectric.properties) replace them and implement nothing, so the real classes
 * run: MainActivity's tabs start their activities through the LocalActivityManager as on a
 * device. The same goes for the spinner and animator classes that the gallery viewer runs on:
 * Robolectric's own fire a selection into an empty adapter and keep a current child of their own.
 */
public final class RealTabs {

	private RealTabs() {
	}

	/**
	 * Extending ShadowViewGroup keeps the view-group shadowing all view groups share, and
	 * displaces only TabHost's own shadow.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * The type parameter matches ShadowAdapterView's, which AbsSpinner's adapter type fits.
	 */
	@Implements(AbsSpinner.class)
	public static class RealAbsSpinner extends ShadowAdapterView<SpinnerAdapter> {
	}

	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	/** The activity thread asks it whether a tab's intent is an SDK sandbox's; an app's never is. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every tab intent is started as an ordinary app activity.
			return false;
		}
	}
}
