// Stand-in for the ad service's listener interface (an ad service; no registry serves it).
package com.google.ads;

/** Told by an AdView how its ad request ended and what the user did with the ad. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
