package com.game.JewelsStar;

import android.graphics.Bitmap;

import com.game.JewelsStar.levels.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command: mvn -q test -Dtest=Play -Dplay=FILE. It starts the game as a phone would
 * and plays the steps of FILE, one a line: "wait MS", "tap X Y", "drag X1 Y1 X2 Y2",
 * "key back", "shot NAME" (to target/play/NAME.png); coordinates are in the game's 320 x 480
 * space, # starts a comment. It prints "scene S phase P" whenever the running scene or its phase
 * changes, and any exception with its stack trace.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Empty, so the first report always prints.
     */
    private String shown = "";
    /**
     * Kept so later steps still play after one fails.
     */
    private Throwable failure;

    @Test
    public void play() throws Throwable {
        ShadowLog.stream = System.out;
        Host host = new Host();
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            // Split on runs of whitespace after the trim; a blank line gives one empty word,
            // skipped below.
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                switch (w[0]) {
                    case "wait":
                        // Reports after every frame, so a phase that lasts only a few frames is
                        // still printed.
                        host.run(Integer.parseInt(w[1]), this::report);
                        break;
                    case "tap":
                        host.tap(num(w[1]), num(w[2]));
                        report();
                        break;
                    case "drag":
                        host.drag(num(w[1]), num(w[2]), num(w[3]), num(w[4]), this::report);
                        break;
                    case "key":
                        // Every key step presses back; the second word is not read.
                        host.back();
                        report();
                        break;
                    case "shot":
                        shot(host.shot(), w[1]);
                        break;
                    default:
                        System.out.println("unknown step: " + line);
                }
            } catch (Throwable e) {
                e.printStackTrace(System.out);
                // Only the first failure is kept, so the test ends on the earliest error.
                if (failure == null) {
                    failure = e;
                }
            }
        }
        // Thrown only after the last line, so the whole script always plays.
        if (failure != null) {
            throw failure;
        }
    }

    private static float num(String word) {
        return Float.parseFloat(word);
    }

    private void report() {
        String now = "scene " + GameState.currentScene + " phase " + GameState.phase;
        if (!now.equals(shown)) {
            shown = now;
            System.out.println(now);
        }
    }

    private static void shot(Bitmap bitmap, String name) throws Exception {
        // Relative to the working directory.
        File file = new File("target/play/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file);
    }
}
