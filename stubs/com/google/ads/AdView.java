/*
 * Stand-in for the ad SDK's banner: a plain placeholder bar that never receives an ad.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner slot, shown as a grey bar marked AD. */
public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("AD");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad; the stand-in has none to give. */
    public void loadAd() {
        // Fails at once; the SDK would request an ad.
        if (listener != null) {
            listener.onFailedToReceiveAd("no ad");
        }
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
