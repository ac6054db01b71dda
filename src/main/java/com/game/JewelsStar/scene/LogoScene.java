/*
 * Shows the logo texture with a fade-in, waits for GameState.assetsReady, then loads the sprite
 * animation once. After that load, once more than 3 seconds have passed since enter, it fades to
 * black and switches to the main menu, scene 3. The loaded flag guards the one-time load and also
 * gates the timing check, so a slow asset load delays the exit beyond 3 seconds. Touches are
 * queued into PendingCells under this scene's lock and drained at the start of update.
 */
package com.game.JewelsStar.scene;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.SceneListener;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.screen.PendingCells;
import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.fade.TransitionType;

/**
 * Logo 场景：显示 Logo，加载精灵与资源，超过3秒后渐出进入主菜单。
 */
public final class LogoScene implements SceneListener {

    private boolean loaded;               // 是否加载过精灵图
    private long startTime;               // Logo显示开始时间
    private long currentTime;             // 当前帧时间

    /** 进入场景：重置状态，显示Logo精灵，淡入 */
    public final void enter() {
        // Reset on every enter, so entering the logo scene again loads the sprite frames again.
        loaded = false;
        startTime = System.currentTimeMillis();
        // Adopting nextScene marks the switch as done for the other scenes' pending-switch checks.
        GameState.currentScene = GameState.nextScene;
        Services.sprites.loadTexture("logo.tex", 0, 0);
        Services.sprites.startFade(TransitionType.FadeInFromBlack);
        GameState.fadeState = 1;
        // Casts Services.cache to Activity, so the cache object must be the running Activity or
        // this throws ClassCastException.
        com.MoreGames.API.MoreGamesApi.init((Activity) Services.cache);
    }

    @Override // 每帧更新，管理Logo显示和加载逻辑
    public final void update(float elapsed) {
        // 获取并处理待执行的单元
        synchronized (this) {
            PendingCells.processPending();
        }
        // 更新游戏帧，准备下一轮运行
        GameHelper.updateFrameScale();
        // 资源已就绪且尚未加载精灵
        if (GameState.assetsReady && !loaded) {
            loaded = true;
            // 加载精灵动画帧
            Services.sprites.loadAnimation("image/sprite.act");
            // Frames 0 through 52 inclusive, 53 frames, must be queued before finishLoading.
            for (int i = 0; i <= 52; ++i) {
                Services.sprites.loadFrame(i);
            }
            Services.sprites.finishLoading();
        }
        if (loaded) {
            currentTime = System.currentTimeMillis();
            // Example: entered at time t, the fade begins on the first update after t+3000 ms, for
            // instance at t+3001.
            boolean shouldFade = currentTime - startTime > 3000; // 显示超过3秒 -> 转场到主菜单
            if (shouldFade) {
                // 开始淡出
                if (GameState.fadeState != 2) {
                    Services.sprites.startFade(TransitionType.FadeOutToBlack);
                    GameState.fadeState = 2;
                }
                // 淡出完成后切换场景到主菜单
                if (GameState.fadeOutDone) {
                    GameEngine.sceneManager.switchScene(3);
                }
            }
        }
    }

    @Override // Logo 场景不处理按键
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override // 触摸事件：将触摸坐标交给 PendingCells 处理
    public final boolean onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            synchronized (this) {
                PendingCells.pressAt(x, y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            synchronized (this) {
                PendingCells.dragTo(x, y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            synchronized (this) {
                PendingCells.releaseAt(x, y);
            }
        }
        return false;
    }

    @Override  // Logo 场景不处理物理键释放
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
