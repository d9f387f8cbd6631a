// Stand-in for the in-app billing library's transaction record (a billing service; no registry serves it).
package net.robotmedia.billing.model;

/** One purchase notification as the billing controller stores it. */
public class Transaction {
	public enum PurchaseState {
		/**
		 * Lacks the library's REFUNDED state.
		 */
		PURCHASED, CANCELLED
	}

	public String productId;
	public String orderId;
	public String notificationId;
	public PurchaseState purchaseState;

	private boolean confirmed;

	public boolean isConfirmed() {
		return confirmed;
	}

	/** Set by the billing controller once the app confirms the transaction. */
	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
}
