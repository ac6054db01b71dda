package com.dalretec.gbd.graphics.fade;

/** A screen transition that tells its listener when it has faded in or out. */
public abstract class Transition {
    /**
     * May be null. The fade callbacks then do nothing.
     */
    private FadeListener listener;

    public final void setListener(FadeListener listener) {
        this.listener = listener;
    }

    protected final void onFadedIn() {
        if (listener != null) {
            listener.onFadeIn();
        }
    }

    protected final void onFadedOut() {
        if (listener != null) {
            listener.onFadeOut();
        }
    }
}
