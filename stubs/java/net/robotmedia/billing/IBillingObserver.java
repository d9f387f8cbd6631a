// Stand-in for the in-app billing library's observer interface (a billing service; no registry serves it).
package net.robotmedia.billing;

import android.app.PendingIntent;

import net.robotmedia.billing.model.Transaction;

/** Receives the billing controller's answers; register it with BillingController.registerObserver. */
public interface IBillingObserver {
	void onBillingChecked(boolean supported);

	void onPurchaseIntent(String itemId, PendingIntent purchaseIntent);

	void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	void onTransactionsRestored();
}
