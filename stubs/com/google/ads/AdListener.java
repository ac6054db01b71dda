/*
 * Stand-in for the ad SDK's ad listener, so that the game builds and runs without the SDK.
 */
package com.google.ads;

/** Told whether an ad request brought an ad. */
public interface AdListener {
    void onReceiveAd();

    void onFailedToReceiveAd(String reason);
}
