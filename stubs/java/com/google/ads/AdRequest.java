// Stand-in for the ad service's ad request (an ad service; no registry serves it).
package com.google.ads;

/** The extras one banner would ask the ad server with; the stand-in sends none. */
public class AdRequest {
	/** Why no ad came; the stand-in, which asks no server, has none to fill. */
	public enum ErrorCode {
		NO_FILL
	}

	/**
	 * The extra is ignored here, while Google's AdRequest keeps extras for the request.
	 */
	public void addExtra(String key, Object value) {
	}
}
