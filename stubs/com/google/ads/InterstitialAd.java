/*
 * Stand-in for the ad SDK's full-screen ad: it never receives an ad, so there is never one to show.
 */
package com.google.ads;

/** A full-screen ad that is shown once it has been received. */
public class InterstitialAd {
    private AdListener listener;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad; the stand-in has none to give. */
    public void loadAd() {
        if (listener != null) {
            listener.onFailedToReceiveAd("no ad");
        }
    }

    public boolean isReady() {
        // Never ready, unlike the SDK after a load.
        return false;
    }

    public void show() {
    }
}
