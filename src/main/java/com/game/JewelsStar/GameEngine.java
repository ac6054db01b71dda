/*
 * Connects the platform game loop and input to the scene host. The constructor creates the shared
 * SceneHost and seeds the shared random source, onStart has the host load progress and enter the
 * first scene, and update ticks it once per frame. Key and touch events pass straight through, and
 * touch coordinates are first mapped from screen to game space. The lifecycle callbacks hand pause
 * and resume to shared GameState flags and the game clock. initAds must run before onStart,
 * because SceneHost.init calls adManager directly.
 */
package com.game.JewelsStar;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.ads.AdManager;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.scene.SceneHost;
import com.game.JewelsStar.screen.TimerHud;
import com.google.ads.AdListener;
import com.dalretec.core.Services;
import com.dalretec.gbd.core.GameLoop;
import com.dalretec.gbd.math.RandomSource;
import com.dalretec.gbd.utils.GameClock;
import com.dalretec.gbd.utils.ResourceCleanup;

/**
 * 游戏主引擎：实现 GameLoop（游戏循环），并把输入事件转发给场景管理器。
 * onStart() 初始化场景，各生命周期回调处理广告与计时。
 */
public final class GameEngine implements GameLoop {

    /**
     * Null until initAds runs; onShow and onFrame check for null before using it.
     */
    public static AdManager adManager;   // 广告管理器
    public static SceneHost sceneManager;// 场景管理器
    public static Sound gameFlow;        // 全局事件队列
    /**
     * When true and adManager exists, the next onFrame shows one ad and clears the flag; otherwise
     * the flag stays set for a later frame.
     */
    public static boolean adPending = false; // 下一帧需要显示广告

    /**
     * The static fields are filled here, so a GameEngine must be built before any static forwarder
     * below is called, or sceneManager is null.
     */
    public GameEngine() {
        sceneManager = new SceneHost();
        gameFlow = new Sound();
        // 用纳秒作随机种子
        RandomSource.random.setSeed(System.nanoTime());
    }
    public static void initAds(Activity activity, AdListener adListener) {
        adManager = new AdManager(activity, adListener);
    }

    // 事件转发
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        return sceneManager.onKeyDown(keyCode, event);
    }
    public static boolean onTouch(MotionEvent event) {
        // 转换触摸坐标
        event.setLocation(
                Services.renderer.toGameX(event.getX()),
                Services.renderer.toGameY(event.getY()));
        return sceneManager.onTouch(event);
    }
    public static boolean onKeyUp(int keyCode, KeyEvent event) {
        return sceneManager.onKeyUp(keyCode, event);
    }

    // ===== GameLoop =====
    @Override
    // 每帧更新逻辑（调用场景更新）
    public final void update() {
        sceneManager.tick();
    }
    @Override
    // 广告管理器存在时停止广告
    public final void onShow() {
        if (adManager != null) {
            AdManager.stopAds();
        }
    }
    @Override
    // 暂停时标记场景复位、暂停计时
    public final void onPause() {
        // Marking pauseRequested lets LevelScene move a running game (phase 6) into its pause
        // phase on its next update.
        GameState.pauseRequested = true;
        GameClock.pause();
    }
    @Override
    // 每帧开始：处理广告、计时事件、恢复游戏时钟
    public final void onFrame() {
        if (adPending && adManager != null) {
            adManager.showAd();
            adPending = false;
        }
        // Every frame re-arms the timer HUD and sets resumed; LevelScene.update clears resumed
        // again at the end of each of its updates.
        TimerHud.resumeTimer();
        GameState.resumed = true;
        GameClock.resume();
        // 暂停 6ms
        try {
            // Blocks the calling thread for 6 ms on every frame, which limits how fast frames can
            // follow each other.
            Thread.sleep(6L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    @Override
    // 初始化场景并释放资源
    public final void onStart() {
        sceneManager.init();
        ResourceCleanup.release();
    }

    // 在 UI 线程执行 UiRunnable
    public static void postToUiThread() {
        Handler handler = Services.cache.getHandler();
        if (handler != null) {
            // Each call posts a new UiRunnable; with no handler the call does nothing.
            handler.post(new UiRunnable());
        }
    }
}
