// Stand-in for the ad service's ad interface (an ad service; no registry serves it).
package com.google.ads;

/** What an AdListener is told about: the ad view that loaded or failed. */
public interface Ad {
}
