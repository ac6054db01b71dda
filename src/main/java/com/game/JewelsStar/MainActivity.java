/*
 * Runs the game on Android: onCreate fills the shared Services before the view and GameEngine are
 * made, and a Runnable reposting itself on the main Handler steps the game and invalidates the
 * view, whose onDraw calls the Renderer. onResume and onPause start and stop that loop and the
 * music.
 */
package com.game.JewelsStar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalretec.core.Audio;
import com.dalretec.core.Renderer;
import com.dalretec.core.Services;
import com.dalretec.gbd.core.GameLoop;
import com.dalretec.gbd.graphics.g2d.SpriteRenderer;
import com.dalretec.gbd.utils.FrameClock;
import com.game.JewelsStar.levels.GameState;
import com.google.ads.AdListener;

/**
 * The launcher: it fills the services, shows the game's view, hands it the player's touches and
 * keys, and runs the game loop on the main thread about 60 times a second.
 */
public final class MainActivity extends Activity implements AdListener {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 480;
    /**
     * About 60 steps a second; time a step itself takes adds to the gap, and the measured delta
     * absorbs it.
     */
    private static final long FRAME_MS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            step();
            // Reposting after the step keeps the loop going until onPause removes the callback.
            handler.postDelayed(this, FRAME_MS);
        }
    };
    private GameLoop game;
    private View view;
    private boolean started;
    private long lastFrame;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Services.cache = this;
        Services.renderer = new Renderer(WIDTH, HEIGHT);
        Services.sprites = new SpriteRenderer(getAssets(), WIDTH, HEIGHT);
        Services.sound = new Audio(this);
        Services.sprites.resize(WIDTH, HEIGHT);
        view = new GameView(this);
        setContentView(view);
        game = new GameEngine();
        GameEngine.initAds(this, this);
        // This GameState is the game's levels class, not the gbd.utils one checked in step.
        GameState.assetsReady = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        game.onFrame();
        Services.sound.resumeMusic();
        // Resetting here keeps paused time out of the next delta; after a 5 s pause it would be
        // about 5.0.
        lastFrame = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MS);
    }

    @Override
    protected void onPause() {
        // The loop is stopped first so no step runs after the game has been paused.
        handler.removeCallbacks(frame);
        game.onPause();
        Services.sound.pauseMusic();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        game.onShow();
        Services.sound.stopMusic();
        super.onDestroy();
    }

    /** One frame: the time it took into the clock, the game's update unless a fade holds it, the fade, a redraw. */
    private void step() {
        long now = SystemClock.uptimeMillis();
        float delta = (now - lastFrame) / 1000.0f;
        lastFrame = now;
        if (!started) {
            started = true;
            // onStart runs on the first step, after onResume has already called onFrame.
            game.onStart();
        }
        FrameClock.setDeltaTime(delta);
        // While gbd.utils.GameState is paused the sprite queue is neither cleared nor refilled, so
        // the last frame's sprites are drawn again while the fade keeps moving.
        if (!com.dalretec.gbd.utils.GameState.isPaused()) {
            Services.sprites.beginFrame();
            game.update();
        }
        Services.sprites.update(delta);
        view.invalidate();
    }

    public Handler getHandler() {
        return handler;
    }

    public void exit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The engine sees keys first; only keys it does not handle go to the Activity.
        return GameEngine.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return GameEngine.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onReceiveAd() {
        Log.d("Ads", "ad received");
    }

    @Override
    public void onFailedToReceiveAd(String reason) {
        Log.d("Ads", "no ad: " + reason);
    }

    /** The game's view: it draws the game and takes the player's touches. */
    private static final class GameView extends View {
        GameView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            // Gives the renderer the real view size so it can scale the 320 x 480 game to it.
            Services.renderer.setViewSize(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Services.renderer.render(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            GameEngine.onTouch(event);
            // Returning true claims the gesture, so the view keeps getting its move and up events.
            return true;
        }
    }
}
