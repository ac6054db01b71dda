/*
 * Saves and loads a byte file in the Activity's private app storage: a caller opens the file,
 * reads or writes whole byte arrays, then closes it. The read stream sits in a static field and
 * the write stream in the instance, and each close sets its stream to null, so every read or write
 * needs a successful open before it.
 */
package com.game.JewelsStar;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads and writes a file in the Activity's private storage. */
public final class SaveStorage {
    private static final String TAG = "SaveStorage";
    private static InputStream input;
    private OutputStream output;

    /** False if the file does not exist. */
    public boolean openForRead(Activity activity, String name) {
        try {
            // A file that does not exist makes openFileInput throw FileNotFoundException, an
            // IOException, so the method returns false without logging.
            input = activity.openFileInput(name);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Fills the buffer from the file opened for reading, or as much of it as the file holds. */
    public static void readInto(byte[] buffer) {
        try {
            int done = 0;
            int n;
            // Loops because one read may return fewer bytes than asked; it stops once the buffer
            // is full or read returns -1 at end of file, leaving the rest of a longer buffer as it
            // was.
            while (done < buffer.length && (n = input.read(buffer, done, buffer.length - done)) > 0) {
                done += n;
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read", e);
        }
    }

    public void closeInput() {
        try {
            input.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot close", e);
        }
        input = null;
    }

    public boolean openForWrite(Activity activity, String name) {
        try {
            // MODE_PRIVATE replaces any file of that name rather than appending to it.
            output = activity.openFileOutput(name, Context.MODE_PRIVATE);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + name, e);
            return false;
        }
    }

    public void write(byte[] data) {
        try {
            output.write(data);
        } catch (IOException e) {
            Log.e(TAG, "cannot write", e);
        }
    }

    public void closeOutput() {
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot close", e);
        }
        output = null;
    }
}
