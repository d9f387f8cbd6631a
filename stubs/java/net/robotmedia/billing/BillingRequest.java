// Stand-in for the in-app billing library's request class, of which the app uses only the response codes.
package net.robotmedia.billing;

public class BillingRequest {
	/** Answers the billing service gives to a request; the stand-in only ever declines. */
	public enum ResponseCode {
		/**
		 * The library declares more codes, including RESULT_OK.
		 */
		RESULT_USER_CANCELED
	}
}
