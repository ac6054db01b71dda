package com.dalretec.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The sound service: short effects on a pool of channels and one looping music track, each with
 * an on/off switch; nothing plays while its switch is off. Sound files are copied from the assets
 * to the cache folder, where the players read them.
 */
public final class Audio {
    private static final String TAG = "Audio";
    /**
     * The pool's stream limit and the per-channel stream table are both sized from this.
     */
    private static final int CHANNELS = 15;

    private final Context context;
    private final SoundPool pool = new SoundPool.Builder().setMaxStreams(CHANNELS).build();
    /**
     * Holds the stream id each channel last started. It is 0 until the channel first plays.
     */
    private final int[] streams = new int[CHANNELS];
    /**
     * Holds pool sound ids indexed by effect id. Ids the config leaves out hold 0.
     */
    private int[] effects = new int[0];
    private MediaPlayer music;
    private boolean soundOn = true;
    private boolean musicOn = true;

    public Audio(Context context) {
        this.context = context;
    }

    /** Reads the effect list: lines "ID FILE", # starts a comment. */
    public void loadConfig(String file) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(file)))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                // A blank line splits into one empty word, so it is skipped here along with
                // comments and lines that have no file.
                if (words.length < 2 || words[0].startsWith("#")) {
                    continue;
                }
                int id = Integer.parseInt(words[0]);
                // Grows the table to fit the highest id seen so far. For example, id 7 on an empty
                // table gives length 8.
                if (id >= effects.length) {
                    effects = java.util.Arrays.copyOf(effects, id + 1);
                }
                effects[id] = pool.load(extract(words[1]).getPath(), 1);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
        }
    }

    /** Plays effect id on a channel, stopping what that channel played before. */
    public void playSound(int channel, int id) {
        // Only the effect id is range-checked. The channel must lie in 0..CHANNELS-1.
        if (!soundOn || id < 0 || id >= effects.length) {
            return;
        }
        // Stopping the channel's last stream first keeps at most one sound per channel.
        pool.stop(streams[channel]);
        // Plays at full volume on both sides, priority 1, no loop (0) and normal rate.
        streams[channel] = pool.play(effects[id], 1.0f, 1.0f, 1, 0, 1.0f);
    }

    /** Loops a track, in place of the one playing. */
    public void playMusic(String file) {
        if (!musicOn) {
            return;
        }
        // Releases the old player first, so two tracks never overlap.
        stopMusic();
        try {
            music = new MediaPlayer();
            music.setDataSource(extract(file).getPath());
            music.setLooping(true);
            music.prepare();
            music.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + file, e);
            // Drops the half-built player, so music stays null and pause and resume do nothing.
            stopMusic();
        }
    }

    public void stopMusic() {
        if (music != null) {
            music.release();
            music = null;
        }
    }

    /** Pauses the track, as when the game leaves the screen. */
    public void pauseMusic() {
        if (music != null) {
            music.pause();
        }
    }

    /** Starts the paused track again, when the music is on and a track was playing. */
    public void resumeMusic() {
        // Checks musicOn so that a track switched off while paused stays silent.
        if (musicOn && music != null) {
            music.start();
        }
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
    }

    public void setMusicOn(boolean on) {
        // Switching off does not stop a track already playing. Only later playMusic and
        // resumeMusic calls check this.
        musicOn = on;
    }

    private File extract(String asset) throws IOException {
        // Slashes become underscores, so a nested asset path maps to one flat cache file. For
        // example, "sfx/a.ogg" becomes "sfx_a.ogg".
        File copy = new File(context.getCacheDir(), asset.replace('/', '_'));
        // An existing copy is reused, so each asset is copied at most once per cache.
        if (!copy.exists()) {
            try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return copy;
    }
}
