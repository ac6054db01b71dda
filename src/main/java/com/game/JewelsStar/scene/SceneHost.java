/*
 * Owns one instance of each scene, tracks which one is current, and routes update, tick and input
 * to it. switchScene maps integer scene ids 2 to 13 to a scene's entry call and sets
 * GameState.nextScene first, so the entered scene can adopt it as currentScene. Some entries can
 * decline: ids 4 and 6 change the current scene only when their static entry returns true, and id
 * 12 saves progress and exits instead of switching. Any other id still overwrites nextScene but
 * leaves the current scene running. init must run once adManager exists.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.SceneListener;
import com.game.JewelsStar.effect.EffectRegistry;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.SessionTimer;
import com.game.JewelsStar.screen.SoundPlayer;
import com.dalretec.core.Services;
import com.dalretec.gbd.utils.GameClock;

/**
 * 场景调度器（SceneManager）：维护当前场景与多个场景实例，负责切换与转发输入/更新。
 */
public final class SceneHost implements SceneListener {

    /**
     * Null until init enters the logo scene; until then update, tick and input do nothing.
     */
    private SceneListener currentScene = null;
    private LogoScene logoScene = new LogoScene();
    private HelpScene helpScene = new HelpScene();
    private MainMenu mainMenu = new MainMenu();
    private LevelSelect levelSelect = new LevelSelect();
    private GameScene gameScene = new GameScene();
    private LevelScene levelScene = new LevelScene();
    private GameFlowScreen gameFlowScreen = new GameFlowScreen();
    private LevelSelectScreen levelSelectScreen = new LevelSelectScreen();
    /**
     * Built with this host and registered in init as the sprite system's fade listener.
     */
    private FadeCallback fadeCallback = new FadeCallback(this);

    public SceneHost() {
        EffectRegistry.init();
    }

    public final void init() {
        GameProgress.load();
        SoundPlayer.loadSoundConfig();
        SoundPlayer.loadLevelSounds();
        Services.sprites.setFadeListener(fadeCallback);
        // Scene ids are plain ints shared with GameState.nextScene; 2 is the logo, 3 the main
        // menu, and the rest are mapped in switchScene.
        switchScene(2); // 从启动 Logo 开始
        GameEngine.adManager.setEnabled(true);
        GameEngine.adManager.prepare();
        SessionTimer.restartTimer();
        // Cleared after the logo scene is entered, so the first LevelScene.enter of the session
        // shows help first.
        GameState.introShown = false;
    }

    @Override
    public final void update(float frameTime) {
        if (currentScene != null) {
            currentScene.update(frameTime);
        }
    }

    /** 切换场景：根据请求的场景 ID 选择对应 Scene 并 enter() */
    public final void switchScene(int sceneId) {
        // Set before the scene's entry call, because the entered scene copies nextScene into
        // currentScene to end its own pending-switch check.
        GameState.nextScene = sceneId;
        switch (sceneId) {
            case 2:
                logoScene.enter();
                currentScene = logoScene;
                break;
            case 3:
                mainMenu.enter();
                currentScene = mainMenu;
                break;
            case 4:
                // If start returns false the previous scene stays current, although nextScene
                // already reads 4; case 6 works the same way.
                if (GameScene.start()) {
                    currentScene = gameScene;
                }
                break;
            case 5:
                GameScene.restart();
                currentScene = gameScene;
                break;
            case 6:
                if (LevelScene.enter()) {
                    currentScene = levelScene;
                }
                break;
            case 7:
                LevelScene.restart();
                currentScene = levelScene;
                break;
            case 8:
                GameFlowScreen.begin();
                currentScene = gameFlowScreen;
                break;
            case 9:
                GameFlowScreen.restart();
                currentScene = gameFlowScreen;
                break;
            case 10:
                levelSelect.enter();
                currentScene = levelSelect;
                break;
            case 11:
                helpScene.start();
                currentScene = helpScene;
                break;
            case 12:
                GameProgress.saveProgress();
                // Progress is saved before exiting, and the current scene is left as it is.
                Services.cache.exit();
                break;
            case 13:
                levelSelectScreen.enter();
                currentScene = levelSelectScreen;
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false when no scene is current; otherwise returns the scene's own answer.
        return currentScene != null && currentScene.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onTouch(MotionEvent event) {
        if (currentScene != null) {
            // The scene's return value is ignored, so touches are never reported as handled to the
            // caller.
            currentScene.onTouch(event);
        }
        return false;
    }

    /** 更新帧：取 deltaSeconds 驱动场景 */
    public final void tick() {
        // GameEngine.update calls this; it takes the clock's delta, while update uses a frame time
        // supplied by the caller.
        float dt = GameClock.deltaSeconds();
        if (currentScene != null) currentScene.update(dt);
    }
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return currentScene != null && currentScene.onKeyUp(keyCode, event);
    }
}
