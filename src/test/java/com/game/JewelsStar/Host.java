package com.game.JewelsStar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game as a phone would: the launcher Activity built by Robolectric, the host's clock
 * advanced frame by frame, touches given in the game's 320 x 480 space.
 */
public final class Host {
    /**
     * 16 ms a frame, about 60 frames a second.
     */
    public static final int FRAME_MS = 16;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public Host() {
        // Robolectric's MediaPlayer plays only what it is told of: here, every track, a day long,
        // as each loop of a track doubles what the shadow has queued.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        // One frame, so the game's first frame has run before a test looks.
        run(FRAME_MS);
    }

    /** Advances the host's clock by ms, one frame at a time, running after each frame. */
    public void run(int ms, Runnable afterFrame) {
        for (int t = 0; t < ms; t += FRAME_MS) {
            // The last step is shortened, so run(ms) advances exactly ms: run(40) idles 16, 16,
            // then 8; run(0) runs nothing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME_MS, ms - t)));
            afterFrame.run();
        }
    }

    public void run(int ms) {
        run(ms, () -> { });
    }

    /** Runs frames until the condition holds, at most ms of host time; false if it never did. */
    public boolean runUntil(int ms, java.util.function.BooleanSupplier condition) {
        // Checked before each frame, so a condition already true costs no time; one last check
        // follows the final frame.
        for (int t = 0; t < ms; t += FRAME_MS) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(FRAME_MS);
        }
        return condition.getAsBoolean();
    }

    /** Runs until the help scene runs and its button has slid in, at most ms; false if it never did. */
    public boolean help(int ms) {
        boolean shown = runUntil(ms, () -> com.game.JewelsStar.levels.GameState.currentScene == 11);
        // 700 ms more for the button to slide in; the result only says whether the scene was
        // reached.
        run(700);
        return shown;
    }

    /** Runs until scene is running in phase and no fade holds it, at most ms; false if it never was. */
    public boolean reach(int scene, int phase, int ms) {
        // The game's GameState and the engine's share a name; the fade pause lives in the
        // engine's.
        return runUntil(ms, () -> com.game.JewelsStar.levels.GameState.currentScene == scene
                && com.game.JewelsStar.levels.GameState.phase == phase
                && !com.dalretec.gbd.utils.GameState.isPaused());
    }

    public View screen() {
        return activity.getWindow().getDecorView();
    }

    public void touch(int action, float x, float y) {
        View view = screen();
        long now = SystemClock.uptimeMillis();
        // Game space to view pixels: on a 480 x 720 view, (160, 240) lands at (240, 360).
        MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 320f, y * view.getHeight() / 480f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Finger down, a frame, finger up, a frame. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A frame between down and up, so the game sees the press before the release.
        run(FRAME_MS);
        touch(MotionEvent.ACTION_UP, x, y);
        run(FRAME_MS);
    }

    /** Finger down, ten moves a frame apart, finger up. */
    public void drag(float x1, float y1, float x2, float y2, Runnable afterFrame) {
        int moves = 10;
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        run(FRAME_MS, afterFrame);
        for (int i = 1; i <= moves; i++) {
            // Move i of 10 lies i/10 of the way along; the tenth lands on x2, y2.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves);
            run(FRAME_MS, afterFrame);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        run(FRAME_MS, afterFrame);
    }

    public void back() {
        // Down then up as one press; the tests expect the pair to act once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Three frames for the game to act on the key.
        run(3 * FRAME_MS);
    }

    /** The screen as the view draws it. */
    public Bitmap shot() {
        View view = screen();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
