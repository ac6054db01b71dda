/*
 * Stand-in for the "more games" SDK: it contacts no server. Each address it is asked to open is
 * appended, one a line, to the app-private file reports.txt, where it waits for a connection
 * that the stand-in never makes.
 */
package com.MoreGames.API;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Opens an address for the game, such as a progress report. */
public final class UrlOpener {
    public static final String REPORTS = "reports.txt";

    public static void open(Activity activity, String url) {
        try (OutputStream out = activity.openFileOutput(REPORTS, Context.MODE_APPEND)) {
            out.write((url + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("MoreGames", "cannot keep " + url, e);
        }
    }
}
