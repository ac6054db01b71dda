package com.game.JewelsStar.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.game.JewelsStar.GameEngine;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.ads.AdListener;

/**
 * The game's ads: a banner at the bottom of the screen that the scenes show and hide, and a
 * full-screen ad that becomes due (GameEngine.adPending) once the ad SDK has received one.
 */
public final class AdManager {
    /**
     * Static so that stopAds can reach them; each new AdManager replaces both.
     */
    private static AdView banner;
    private static InterstitialAd interstitial;
    private boolean enabled;

    public AdManager(Activity activity, AdListener listener) {
        banner = new AdView(activity);
        banner.setAdListener(listener);
        banner.setVisibility(View.GONE);
        // This is 50 dp in pixels: at density 2.0 the banner is 100 px high.
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        activity.addContentView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        interstitial = new InterstitialAd();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onReceiveAd() {
                // Only marks the ad due; showAd is what shows it.
                GameEngine.adPending = true;
            }

            @Override
            public void onFailedToReceiveAd(String reason) {
                // The caller's listener may be null, so full-screen failures reach it only through
                // this check.
                if (listener != null) {
                    listener.onFailedToReceiveAd(reason);
                }
            }
        });
    }

    public void setEnabled(boolean on) {
        enabled = on;
        // Turning off hides the banner at once. Turning on shows nothing until showAds is called.
        if (!on) {
            hideAds();
        }
    }

    /** Asks the SDK for a banner and a full-screen ad. */
    public void prepare() {
        if (enabled) {
            banner.loadAd();
            interstitial.loadAd();
        }
    }

    /** Shows the full-screen ad if one has been received. */
    public void showAd() {
        if (enabled && interstitial.isReady()) {
            interstitial.show();
        }
    }

    public void showAds() {
        if (enabled) {
            banner.setVisibility(View.VISIBLE);
        }
    }

    public void hideAds() {
        // Hides even when disabled, so the banner can always be taken down.
        banner.setVisibility(View.GONE);
    }

    /** The main menu shows the banner. */
    public void onMenuFrame() {
        showAds();
    }

    /** The level list keeps the banner off its back button. */
    public void onLevelSelectFrame() {
        hideAds();
    }

    public boolean isBannerShown() {
        return banner.getVisibility() == View.VISIBLE;
    }

    /** Closes the ads when the game ends. */
    public static void stopAds() {
        banner.destroy();
        interstitial.setAdListener(null);
    }
}
