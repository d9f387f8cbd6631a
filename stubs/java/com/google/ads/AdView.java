// Stand-in for the ad service's banner view. An ad service is not rebuilt: this view asks no server
// and shows no ad; each load tells the listener that no ad came.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/** An empty banner view; its host sizes it. */
public class AdView extends FrameLayout implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			// Fails at once in this stub, unlike Google's AdView, which first requests an ad over
			// the network.
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}
}
