package com.dalretec.gbd.graphics.fade;

/** The kinds of screen fade. */
public enum TransitionType {
    /**
     * Each name pairs a direction with the colour of the fade.
     */
    FadeInFromBlack,
    FadeOutToBlack,
    FadeInFromWhite,
    FadeOutToWhite
}
