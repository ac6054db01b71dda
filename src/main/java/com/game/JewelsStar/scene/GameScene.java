/*
 * Runs the level screen as a scene driven by shared static state in GameState. start or restart
 * records the scene, clears queued input and loads a background chosen by mode and level, then
 * fades in; start can instead hand off to the help scene. Each update drains touch input queued by
 * onTouch under the same lock, runs the work for the current phase, draws the HUD and buttons, and
 * acts on the button pressed this frame. It then maps the back key onto a button and honours pause
 * requests. Once nextScene differs from currentScene, it fades out and switches scene.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.SceneListener;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.ObstacleLayer;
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
import com.dalretec.gbd.graphics.fade.TransitionType;
import com.dalretec.gbd.utils.GameClock;

public final class GameScene
  implements SceneListener
{
  /**
   * The row is chosen by selectedMode (modes 1 to 3 use rows 0 to 2) and the column by the level
   * band computed in showSceneBackground.
   */
  private static final String[][] SCENE_TEXTURES = { { "scene_a1.tex", "scene_a2.tex", "scene_a3.tex", "scene_a4.tex" }, { "scene_b1.tex", "scene_b2.tex", "scene_b3.tex", "scene_b4.tex" }, { "scene_c1.tex", "scene_a3.tex", "scene_c3.tex", "scene_b3.tex" }, { "scene_a3.tex", "scene_b3.tex", "scene_c3.tex", "scene_b3.tex" } };

  /**
   * Returns true when the level screen continues and false when control passes to help scene 11
   * with return mode 4. Setting phase 1 makes the first update reset score and board, and clearing
   * the pause flags keeps a stale request from jumping straight to phase 9.
   */
  public static boolean start()
  {
    GameState.currentScene = GameState.nextScene;
    GameState.pauseRequested = false;
    GameState.resumed = false;
    GameHelper.setPhase(1);
    PendingCells.clear();
    EffectRegistry.clear();
    if (GameState.level != 0)
    {
      showSceneBackground();
      return true;
    }
    // the first level opens the help scene instead
    HelpScene.setParams(4, 1);
    GameEngine.sceneManager.switchScene(11);
    return false;
  }

  /**
   * Unlike start, leaves the phase, the effects and the help redirect untouched and only reloads
   * the background.
   */
  public static void restart()
  {
    GameState.currentScene = GameState.nextScene;
    GameState.pauseRequested = false;
    GameState.resumed = false;
    PendingCells.clear();
    showSceneBackground();
  }

  private static void showSceneBackground()
  {
    // the background changes every 25 levels and repeats after four
    int i = GameState.level / 25 % 4;
    switch (GameState.selectedMode)
    {
    case 1:
      Services.sprites.loadTexture(SCENE_TEXTURES[0][i], 0, 0);
      break;
    case 2:
      Services.sprites.loadTexture(SCENE_TEXTURES[1][i], 0, 0);
      break;
    case 3:
      Services.sprites.loadTexture(SCENE_TEXTURES[2][i], 0, 0);
      break;
    case 4:
      Services.sprites.loadTexture("scene_c3.tex", 0, 0);
    }

    Services.sprites.startFade(TransitionType.FadeInFromBlack);
    // fadeState 1 lets the exit check in update start the fade-out only once, when it sets the
    // value to 2.
    GameState.fadeState = 1;
  }

  @Override
  public final void update(float paramFloat)
  {
    // Locks on the same object as onTouch, so queued touches cannot change while they are being
    // processed.
    synchronized (this)
    {
      PendingCells.processPending();
    }
    GameHelper.updateFrameScale();
    // Phase 1 resets score, combo and board once per level and parks in phase 5, where the timer
    // is held. Phase 2 initialises the board and goes straight to phase 6, the only phase where
    // the board and obstacles advance.
    switch (GameState.phase) {
    case 1:
      GameEngine.adManager.hideAds();
      EffectRegistry.clear();
      GameState.frameCount = 0;
      GameState.combo = 0;
      GameState.score = 0;
      GameState.bestScore = GameProgress.getLevelBestScore(GameState.level);
      Board.resetBoard();
      TimerHud.resetForLevel();
      GameHelper.setPhase(5);
      break;
    case 2:
      GameEngine.adManager.hideAds();
      EffectRegistry.clear();
      Board.initLevel();
      GameHelper.setPhase(6);
      break;
    case 5:
      TimerHud.pauseTimer();
      break;
    case 6:
      GameEngine.adManager.hideAds();
      Board.update();
      ObstacleLayer.tick();
      break;
    case 9:
      GameEngine.adManager.showAds();
      TimerHud.pauseTimer();
      // A clock scale of zero freezes timed animation while the pause menu is open.
      GameClock.setScale(0.0F);
      GameHelper.requestRedraw();
      break;
    case 10:
      GameEngine.adManager.hideAds();
      ResultScreen.updateAndDraw();
      break;
    case 11:
      GameEngine.adManager.showAds();
      SlidePanel.updateAndDraw();
      break;
    case 13:
      SessionTimer.showMenuButtons();
      break;
    default:
      break;
    }
    // Drawn in every phase after the phase work, so the HUD shows this frame's values.
    ObstacleLayer.render();
    HudPanel.draw();
    TimerHud.drawHud();

    // Button 100 is always drawn but is enabled only in phase 6, so pause can start only during
    // play.
    if (GameState.phase == 6)
      ButtonDrawer.drawButton(100, 12, 13, 293, 16, 3, true);
    else
      ButtonDrawer.drawButton(100, 12, 13, 293, 16, 3, false);
    switch (GameState.phase)
    {
    // The pause menu exists only in phase 9: resume (101), restart (102), exit (6), help (5) and
    // the two toggles.
    case 9:
      Services.sprites.draw(14, 160, 120, 6);
      ButtonDrawer.drawButton(101, 15, 11, 160, 180, 6, true);
      ButtonDrawer.drawButton(102, 16, 11, 160, 245, 6, true);
      ButtonDrawer.drawButton(6, 17, 11, 160, 310, 6, true);
      GameHelper.drawMusicToggle(240, 375, 6, true);
      GameHelper.drawSoundToggle(160, 375, 6, true);
      ButtonDrawer.drawButton(5, 3, 6, 80, 375, 6, true);
    }

    ButtonDrawer.endFrame();
    // pressedId is read after endFrame and reset to -1 afterwards, so each press is acted on in
    // exactly one frame.
    switch (ButtonDrawer.pressedId)
    {
    case 100:
      if (GameState.phase == 6)
        GameHelper.setPhase(9);
      break;
    case 101:
      if (GameState.phase == 10)
        GameHelper.setPhase(6);
      GameHelper.setPhase(6);
      break;
    case 102:
      GameHelper.setPhase(1);
      break;
    case 105:
      // Going past the last level of the mode moves to scene 13, the mode select, instead of phase 1.
      GameState.level += 1;
      // Levels count from 0: with 50 levels, finishing level 49 makes it 50, which equals the
      // count.
      if (GameState.level == GameProgress.getLevelCount(GameState.selectedMode))
        GameHelper.requestScene(13);
      else {
        GameHelper.setPhase(1);
      }
      break;
    case 5:
      // Return mode 4 makes HelpScene request scene 5 when it closes, and variant 0 selects its
      // first button art.
      HelpScene.setParams(4, 0);
      GameHelper.requestScene(11);
      break;
    case 7:
      GameHelper.toggleSound();
      break;
    case 8:
      GameHelper.toggleMusic();
      break;
    case 201:
      // Both rating buttons that record a choice save progress first; all three rating answers
      // continue to result phase 10.
      GameProgress.setRatingChoice(1);
      GameProgress.saveProgress();
      GameHelper.openMarketPage();
      GameHelper.setPhase(10);
      break;
    case 202:
      GameHelper.setPhase(10);
      break;
    case 203:
      GameProgress.setRatingChoice(3);
      GameProgress.saveProgress();
      GameHelper.setPhase(10);
      break;
    case 6:
      GameHelper.requestScene(10);
      break;
    default:
      break;
    }

    ButtonDrawer.pressedId = -1;
    BannerDrawer.draw();
    SoundPlayer.flushSounds();
    GameHelper.tickShake();
    GameHelper.redrawIfRequested();
    EffectRegistry.update();
    EventDispatcher.dispatchEvents();
    // the back key acts as the button of the current phase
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
      default:
        break;
      }
    }
    // Pause is honoured only during play; both flags are cleared every frame, so a request made in
    // another phase is dropped, not deferred.
    if ((GameState.pauseRequested) && (GameState.phase == 6)) {
      GameHelper.setPhase(9);
    }
    GameState.pauseRequested = false;
    GameState.resumed = false;
    // The scene keeps updating while the fade runs, and switchScene is called only once
    // fadeOutDone is set.
    if (GameState.currentScene != GameState.nextScene) {
      if (GameState.fadeState != 2) {
        Services.sprites.startFade(TransitionType.FadeOutToBlack);
        GameState.fadeState = 2;
      }
      if (GameState.fadeOutDone)
        GameEngine.sceneManager.switchScene(GameState.nextScene);
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
    // The back key is consumed so the system does not close the activity.
    case KeyEvent.KEYCODE_BACK:
      PendingCells.pressBack();
      return true;
    }
    return false;
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // Key releases are never consumed.
    return false;
  }

  @Override
  public final boolean onTouch(MotionEvent event)
  {
    // Coordinates are truncated to whole pixels and queued under the lock for the next update.
    // Other actions are ignored, and returning false leaves the event unconsumed.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      int i = (int)event.getX();
      int j = (int)event.getY();
      synchronized (this) {
        PendingCells.pressAt(i, j);
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      int i = (int)event.getX();
      int j = (int)event.getY();
      synchronized (this) {
        PendingCells.dragTo(i, j);
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      int i = (int)event.getX();
      int j = (int)event.getY();
      synchronized (this) {
        PendingCells.releaseAt(i, j);
      }
    }
    return false;
  }
}
