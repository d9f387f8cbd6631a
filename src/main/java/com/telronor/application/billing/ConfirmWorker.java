/*
 * Processes one billing transaction on a Handler and keeps retrying until it succeeds. A purchased
 * transaction is registered with the subscription server through SubscriptionController, and a
 * cancelled one only shows a status dialog. Only after either of these succeeds are the market
 * notifications and the transaction itself confirmed through BillingController.
 */
package com.telronor.application.billing;

import android.os.Handler;
import android.util.Log;

import com.telronor.application.NewsApplication;
import com.telronor.framework.application.MMAFApplication;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

public class ConfirmWorker implements Runnable {
	private static final String TAG = "ConfirmWorker";
	private Transaction transaction;
	private Handler handler;

	public ConfirmWorker(final Transaction transaction, final Handler handler) {
		this.transaction = transaction;
		this.handler = handler;
	}

	@Override
	public void run() {
		final boolean isProcessed = processPurchase();
		// A false result posts a fresh worker for the same transaction on the same handler after
		// 5000 ms, and this repeats until processing returns true.
		if (!isProcessed) {
			// retry later until the purchase has been processed
			handler.postDelayed(new ConfirmWorker(transaction, handler), 5000);
		}
	}

	private boolean processPurchase() {
		final NewsApplication application = (NewsApplication)MMAFApplication.appContext;
		final SubscriptionController subscriptionController = application
				.getSubscriptionController();
		Log.d(TAG, "Transaction: " + transaction.productId);
		boolean isProcessed = false;
		// Only transactions that carry a notification id and are not yet confirmed are handled; in
		// every other case isProcessed stays false.
		if (transaction.notificationId != null && !transaction.isConfirmed()) {
			if (transaction.purchaseState == Transaction.PurchaseState.PURCHASED) {
				isProcessed = subscriptionController.registerNewPurchase(
						transaction.productId, transaction.orderId);
			}
			if (transaction.purchaseState == Transaction.PurchaseState.CANCELLED) {
				application.showSubscriptionStatusDialog(false);
				isProcessed = true;
			}
			if (isProcessed) {
				boolean confirmedOnMarket = BillingController
						.confirmNotifications(application.getActivityOnTop(),
								transaction.productId);
				// If confirming by product id reports false, the notification is confirmed again
				// with its explicit id before confirmTransaction is called.
				if (!confirmedOnMarket) {
					BillingController.confirmUnregisteredNotifications(
							application.getActivityOnTop(), transaction.productId,
							transaction.notificationId);
				}
				BillingController.confirmTransaction(
						application.getActivityOnTop(), transaction);
			}
		}
		return isProcessed;
	}
}
