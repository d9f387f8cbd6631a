// Stand-in for the in-app billing library's controller. A billing service is not rebuilt: this one
// answers unpaid. It holds the transactions in memory; requestPurchase never buys anything, and only a
// test's own call to recordPurchase stores a purchase (and tells the observers, as the market would).
package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.model.Transaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingController {
	/** Keys the app hands to the billing library to check the market's signatures. */
	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	private static final List<Transaction> transactions = new ArrayList<Transaction>();
	/** Notification ids the market still waits to have confirmed. */
	private static final Set<String> pendingNotifications = new HashSet<String>();
	private static final List<IBillingObserver> observers = new ArrayList<IBillingObserver>();
	private static int notificationCount = 0;

	/** The stand-in writes no debug output. */
	public static void setDebug(boolean value) {
	}

	/** The stand-in checks no market signatures, so it needs no keys. */
	public static void setConfiguration(IConfiguration config) {
	}

	public static synchronized void registerObserver(IBillingObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public static synchronized void unregisterObserver(IBillingObserver observer) {
		observers.remove(observer);
	}

	private static synchronized List<IBillingObserver> getObservers() {
		return new ArrayList<IBillingObserver>(observers);
	}

	/** The stand-in's service is always there, so billing is supported. */
	public static void checkBillingSupported(Context context) {
		// Observers hear the answer on the caller's thread before this method returns, unlike the
		// library, where answers come back later from the market service.
		for (IBillingObserver o : getObservers()) {
			o.onBillingChecked(true);
		}
	}

	/** The stand-in keeps nothing beyond what it stored, so restoring only reports that it is done. */
	public static void restoreTransactions(Context context) {
		for (IBillingObserver o : getObservers()) {
			o.onTransactionsRestored();
		}
	}

	/** There is no purchase screen: every request ends unpaid, as if the buyer cancelled it. */
	public static void requestPurchase(Context context, String itemId) {
		for (IBillingObserver o : getObservers()) {
			// The library would first hand observers a purchase screen through onPurchaseIntent;
			// this stub never calls it.
			o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
		}
	}

	/** Tests only: records a purchase as the market would report it and notifies the observers. */
	public static Transaction recordPurchase(String productId, String orderId) {
		Transaction t = new Transaction();
		t.productId = productId;
		t.orderId = orderId;
		t.purchaseState = Transaction.PurchaseState.PURCHASED;
		synchronized (BillingController.class) {
			t.notificationId = "notification-" + (++notificationCount);
			transactions.add(t);
			pendingNotifications.add(t.notificationId);
		}
		for (IBillingObserver o : getObservers()) {
			o.onPurchaseStateChanged(productId, t.purchaseState);
		}
		return t;
	}

	/** A copy of the stored transactions, so callers may delete while they iterate. */
	public static synchronized List<Transaction> getTransactions(Context context) {
		return new ArrayList<Transaction>(transactions);
	}

	/** Confirms the pending notifications of the item; false when there were none. */
	public static synchronized boolean confirmNotifications(Context context, String itemId) {
		boolean confirmed = false;
		for (Transaction t : transactions) {
			if (itemId.equals(t.productId) && pendingNotifications.remove(t.notificationId)) {
				confirmed = true;
			}
		}
		return confirmed;
	}

	public static synchronized void confirmUnregisteredNotifications(Context context, String itemId, String notificationId) {
		pendingNotifications.remove(notificationId);
	}

	public static synchronized void confirmTransaction(Context context, Transaction transaction) {
		if (transactions.contains(transaction)) {
			transaction.setConfirmed(true);
		}
	}

	public static synchronized void deleteTransaction(Context context, Transaction transaction) {
		transactions.remove(transaction);
	}
}
