package com.dalretec.gbd.graphics.fade;

/** Told when a fade in or a fade out has ended. */
public interface FadeListener {
    /**
     * Called through Transition.onFadedIn once a fade in has ended.
     */
    void onFadeIn();

    void onFadeOut();
}
