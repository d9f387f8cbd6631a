// Stand-in for the in-app billing library's observer helper for activities (a billing service; no registry serves it).
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

import net.robotmedia.billing.IBillingObserver;

/** Starts purchase screens from its activity and remembers whether transactions were restored. */
public abstract class AbstractBillingObserver implements IBillingObserver {
	protected Activity activity;
	/**
	 * This flag lives only in this object, so a new observer starts false; the library's helper
	 * keeps it in shared preferences.
	 */
	private boolean transactionsRestored = false;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	public boolean isTransactionsRestored() {
		return transactionsRestored;
	}

	@Override
	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
		try {
			activity.startIntentSender(purchaseIntent.getIntentSender(), null, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("AbstractBillingObserver", "purchase screen for " + itemId + " not started", e);
		}
	}

	@Override
	public void onTransactionsRestored() {
		transactionsRestored = true;
	}
}
