/*
 * Stand-in for the "more games" SDK: it only counts the clicks it is told of.
 */
package com.MoreGames.API;

import android.util.Log;

/** Told of each button click of the game. */
public final class MoreGamesHelper {
    private static int clicks;

    public static void onButtonClick() {
        clicks++;
        Log.d("MoreGames", "click " + clicks);
    }
}
