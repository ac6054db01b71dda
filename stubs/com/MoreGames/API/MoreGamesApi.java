/*
 * Stand-in for the "more games" SDK: it works offline and contacts no server.
 */
package com.MoreGames.API;

import android.app.Activity;
import android.util.Log;

/** Starts the SDK for an Activity. */
public final class MoreGamesApi {
    public static void init(Activity host) {
        Log.i("MoreGames", "started offline for " + host.getPackageName());
    }
}
