/*
 * Runs the in-level scene as a state machine keyed on GameState.phase. SceneHost calls enter for
 * scene id 6 and restart for id 7; enter sends the first visit through the help scene and returns
 * true only when this scene should become current. Each update drains queued input, advances the
 * current phase, draws the board, the HUD and the phase's buttons, then acts on the button
 * ButtonDrawer reports as pressed, which may change the phase or request another scene. A
 * requested scene that differs from currentScene starts a fade to black, and the switch happens
 * once fadeOutDone is set. Touch and back-key handlers only queue work into PendingCells under a
 * lock on this scene, and update consumes it.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.SceneListener;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.ObstacleLayer;
import com.game.JewelsStar.board.GemBoard;
import com.game.JewelsStar.effect.EffectRegistry;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.BannerDrawer;
import com.game.JewelsStar.screen.ButtonDrawer;
import com.game.JewelsStar.screen.EventDispatcher;
import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.screen.HudPanel;
import com.game.JewelsStar.screen.PendingCells;
import com.game.JewelsStar.screen.ResultScreen;
import com.game.JewelsStar.screen.SessionTimer;
import com.game.JewelsStar.screen.SlidePanel;
import com.game.JewelsStar.screen.SoundPlayer;
import com.game.JewelsStar.screen.TimerHud;
import com.dalretec.core.Services;
import com.dalretec.gbd.utils.GameClock;
import com.dalretec.gbd.graphics.fade.TransitionType;

/**
 * 关卡场景控制器，负责进入、更新、绘制以及事件处理
 */

public final class LevelScene implements SceneListener {

    /** 进入关卡场景时调用，初始化状态、播放音乐；首次进入时先展示帮助场景 */
    public static boolean enter() {
        // Adopting nextScene as currentScene stops the end-of-update check from immediately
        // starting another transition.
        GameState.currentScene = GameState.nextScene;
        // Clears pause and resume flags left over from before, so the first update does not jump
        // straight into the pause phase.
        GameState.pauseRequested = false;
        GameState.resumed = false;
        // Phase 1 makes the first update reset score, board and timer before play.
        GameHelper.setPhase(1);
        PendingCells.clear();
        EffectRegistry.clear();
        SoundPlayer.playMusic();
        if (GameState.introShown) {
            showFadeIn();
            return true;
        } else {
            // Only the first entry after SceneHost.init clears introShown gets here. It opens the
            // help scene at once and returns false, so SceneHost does not make this scene current,
            // and every later enter takes the fade-in path.
            GameState.introShown = true;
            HelpScene.setParams(6, 1);
            GameEngine.sceneManager.switchScene(11);
            return false;
        }
    }

    /** 重新开始关卡，重置背景渐现并设置淡入效果 */
    public static void restart() {
        // Unlike enter, this leaves phase, effects and music untouched, so the level carries on in
        // whatever phase it was in.
        GameState.currentScene = GameState.nextScene;
        GameState.pauseRequested = false;
        GameState.resumed = false;
        PendingCells.clear();
        showFadeIn();
    }

    /** 切换到关卡场景的渐现背景，设置淡入状态 */
    private static void showFadeIn() {
        Services.sprites.loadTexture("scene_mine.tex", 0, 0);
        Services.sprites.startFade(TransitionType.FadeInFromBlack);
        // fadeState 1 marks a fade-in; the scene-switch check at the end of update starts a
        // fade-out only while fadeState is not already 2.
        GameState.fadeState = 1;
    }

    /** 关卡场景的主循环，处理各阶段状态、按钮交互和音效播放 */
    @Override
    public final void update(float timeDelta) {
        // 点击事件管理
        synchronized (this) {
            // Input queued by onTouch and onKeyDown is applied under the same lock those handlers
            // take, so a touch cannot be queued halfway through this drain.
            PendingCells.processPending();
        }
        // 更新帧状态标志，准备绘制新帧的数据。
        GameHelper.updateFrameScale();

        // 根据不同的游戏阶段执行相应的逻辑。
        switch (GameState.phase) {
            // After the reset the phase moves to 14, which only keeps the timer paused; this
            // switch never leaves phase 14 on its own.
            case 1:  // 关卡初次加载，重置游戏数据和显示
                GameEngine.adManager.hideAds();// 隐藏广告
                EffectRegistry.clear();// 重置特效状态
                GameState.score = 0;
                GameState.dugDepth = 0;
                GameState.bonusScore = 0;
                GameState.combo = 0;
                // 获取当前关卡的最佳分数
                GameState.bestScore = GameProgress.getLevelBestScore(GameState.level);
                Board.resetBoard();// 重置游戏区格子
                TimerHud.resetForLevel();// 重置计时器
                GameHelper.setPhase(14);
                break;

            case 2: // 初始化关卡
                GameEngine.adManager.hideAds();
                EffectRegistry.clear();
                Board.initLevel();// 初始化关卡设置
                GameHelper.setPhase(6);// 切换到游戏进行阶段
                break;

            // Board, obstacles and gems advance only in this phase, and ads are hidden again on
            // every frame of play.
            case 6: // 游戏正在进行
                GameEngine.adManager.hideAds();
                Board.update();// 更新游戏区格子状态
                ObstacleLayer.tick();
                GemBoard.advance();
                break;

            case 9:  // 暂停阶段
                GameEngine.adManager.showAds();// 显示广告
                TimerHud.pauseTimer();// 暂停计时器
                // A clock scale of 0 freezes time-driven updates for as long as the pause phase
                // lasts.
                GameClock.setScale(0.0f);// 游戏时钟速度设为 0
                GameHelper.requestRedraw();// 请求绘制刷新界面
                break;

            case 10:  // 结果界面
                GameEngine.adManager.hideAds();
                ResultScreen.updateAndDraw();// 绘制结果界面
                break;

            case 11: // 滑动面板
                GameEngine.adManager.showAds();
                SlidePanel.updateAndDraw();// 绘制滑动面板
                break;

            case 13:
                SessionTimer.showMenuButtons();// 显示菜单按钮
                break;

            case 14:
                TimerHud.pauseTimer();// 暂停计时器
                break;
        }

        // 绘制格子区域和HUD计时。
        GemBoard.draw();
        HudPanel.draw();
        TimerHud.drawHud();

        // 绘制暂停按钮，仅在游戏进行时可用。
        if (GameState.phase == 6) {
            // Button 100 is the pause button. It is drawn in every phase but enabled only in phase
            // 6, and case 100 below checks phase 6 again.
            ButtonDrawer.drawButton(100, 12, 13, 293, 16, 3, true);
        } else {
            ButtonDrawer.drawButton(100, 12, 13, 293, 16, 3, false);
        }

        // 暂停时绘制暂停菜单。
        switch (GameState.phase) {
            case 9:  // 暂停阶段
                Services.sprites.draw(14, 160, 120, 6);
                ButtonDrawer.drawButton(101, 15, 11, 160, 180, 6, true);  // 返回
                ButtonDrawer.drawButton(102, 16, 11, 160, 245, 6, true);  // 重新开始
                ButtonDrawer.drawButton(6, 17, 11, 160, 310, 6, true);    // 主菜单
                GameHelper.drawMusicToggle(240, 375, 6, true);
                GameHelper.drawSoundToggle(160, 375, 6, true);
                ButtonDrawer.drawButton(5, 3, 6, 80, 375, 6, true);       // 帮助
                break;
        }

        // 处理按钮。
        ButtonDrawer.endFrame();

        // 按被按下的按钮执行操作。
        switch (ButtonDrawer.pressedId) {
            case 5: // 帮助
                HelpScene.setParams(6, 0);
                GameHelper.requestScene(11);
                break;

            case 6: // 切换到主菜单场景
                GameHelper.requestScene(3);
                break;

            case 7: // 切换音效开关
                GameHelper.toggleSound();
                break;

            case 8: // 切换音乐开关
                GameHelper.toggleMusic();
                break;

            case 100: // 游戏暂停
                if (GameState.phase == 6) {
                    GameHelper.setPhase(9);
                }
                break;

            case 101: // 游戏继续
                if (GameState.phase == 10) {
                    GameHelper.setPhase(6);
                }
                GameHelper.setPhase(6);
                break;

            case 102: // 重新开始游戏
                GameHelper.setPhase(1);
                break;

            case 105: // 下一关
                // The index is incremented before comparison, so with a world of N levels, the
                // last one (index N-1) is played and going past it goes to scene 10.
                ++GameState.level;
                // Example: with 20 levels, finishing index 19 makes level equal 20, the count, so
                // scene 10 is requested instead of replaying phase 1.
                if (GameState.level == GameProgress.getLevelCount(GameState.selectedMode)) {
                    GameHelper.requestScene(10);
                } else {
                    GameHelper.setPhase(1);
                }
                break;

            // Both rating buttons store a choice (1 or 2) and save progress before moving to phase
            // 10; only 201 also opens the store page.
            case 201:
                GameHelper.openMarketPage();
                GameProgress.setRatingChoice(1);
                GameProgress.saveProgress();
                GameHelper.setPhase(10);
                break;

            case 202:
                GameProgress.setRatingChoice(2);
                GameProgress.saveProgress();
                GameHelper.setPhase(10);
                break;
        }

        // 重置按钮事件标志，准备响应下一个按钮点击。
        ButtonDrawer.pressedId = -1;

        // 绘制横幅、播放音效、更新震动与重绘。
        BannerDrawer.draw();
        SoundPlayer.flushSounds();
        GameHelper.tickShake();
        GameHelper.redrawIfRequested();

        // 更新特效系统的状态，管理游戏中的视觉效果。
        EffectRegistry.update();

        // 分发任何需要的游戏事件。
        EventDispatcher.dispatchEvents();

        // 有待处理操作时，按当前阶段将对应按钮加入队列。
        if (PendingCells.hasPending()) {
            switch (GameState.phase) {
                case 6:
                    ButtonDrawer.press(100);
                    break;
                case 9:
                    ButtonDrawer.press(101);
                    break;
                case 10:
                    ButtonDrawer.press(6);
                    break;
                case 11:
                    ButtonDrawer.press(6);
                    break;
                case 13:
                    ButtonDrawer.press(202);
                    break;
            }
        }

        // 场景复位标志被置位且正在游戏时，切换到暂停阶段。
        if (GameState.pauseRequested && GameState.phase == 6) {
            // GameEngine.onPause takes effect here; in any other phase the request is dropped by
            // the reset just below.
            GameHelper.setPhase(9);
        }

        // 重置场景复位和帧完成标志。
        GameState.pauseRequested = false;
        GameState.resumed = false;

        // 如果当前场景和请求的场景不同，则触发场景切换动画。
        if (GameState.currentScene != GameState.nextScene) {
            // The fade is started once, and the switch waits until fadeOutDone reports the
            // fade finished, so the next scene is entered on black.
            if (GameState.fadeState != 2) {
                Services.sprites.startFade(TransitionType.FadeOutToBlack); // 开始渐变为黑的动画。
                GameState.fadeState = 2;
            }
            // Until fadeOutDone is reported, update keeps running each frame with fadeState 2, so
            // the fade is not started again.
            if (GameState.fadeOutDone) {
                GameEngine.sceneManager.switchScene(GameState.nextScene);
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键交给 PendingCells 处理。
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is queued like a touch and reported as handled; every other key returns
            // false.
            PendingCells.pressBack();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        // Coordinates already arrive in game space from GameEngine.onTouch. Only down, move and up
        // are queued, and the method always returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN
            int x = (int) event.getX();
            int y = (int) event.getY();
            synchronized (this) {
                PendingCells.pressAt(x, y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // ACTION_MOVE
            int x = (int) event.getX();
            int y = (int) event.getY();
            synchronized (this) {
                PendingCells.dragTo(x, y);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // ACTION_UP
            int x = (int) event.getX();
            int y = (int) event.getY();
            synchronized (this) {
                PendingCells.releaseAt(x, y);
            }
        }
        return false;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
