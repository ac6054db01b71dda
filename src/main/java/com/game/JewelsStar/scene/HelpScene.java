/*
 * Shows a help screen with a button panel that slides in, waits for a press, slides out, then
 * requests a scene chosen by a static return mode. setParams must be called before the scene is
 * entered, because start and update read that mode and the button variant. In mode 3, two
 * background pages scroll horizontally with drag input and settle on whichever page is nearer when
 * released. Touch events are queued under a lock and drained at the start of each update. The exit
 * uses the same fade-out and switch logic as the level screen.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.SceneListener;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.ButtonDrawer;
import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.screen.PendingCells;
import com.game.JewelsStar.screen.BannerDrawer;
import com.game.JewelsStar.screen.SoundPlayer;
import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.fade.TransitionType;

public final class HelpScene
  implements SceneListener
{
  /**
   * These are static so that a caller can set them before the instance starts; mode picks the exit
   * scene and whether pages scroll.
   */
  private static int mode;
  private static int variant;
  /**
   * The panel rests at y 460 when shown and sits at 520 when hidden.
   */
  private final int hiddenY = 520;
  private final int shownY = 460;
  private final int slideStep = 8;
  private final int scrollStep = 8;
  /**
   * One row of three animation frames for each page edge, cycled by frameCount.
   */
  private static final int[][] HELP_FRAMES = { { 362, 363, 364 }, { 365, 366, 367 } };
  /**
   * 32 means sliding in, 33 resting and 34 sliding out.
   */
  private int state;
  /**
   * True only while the panel rests at 460; it enables the button and gates the back key.
   */
  private boolean canContinue;
  private int panelY;
  /**
   * 0 shows the first page and -320 the second; the second background is always drawn at scrollX +
   * 320.
   */
  private int scrollX;

  public HelpScene()
  {
  }

  public static void setParams(int returnMode, int buttonVariant)
  {
    mode = returnMode;
    variant = buttonVariant;
  }

  public final void start()
  {
    switch (mode) {
    case 6:
      // Mode 6 opens on the second page; since scrolling runs only in mode 3, it stays there.
      this.scrollX = (-320);
      break;
    default:
      this.scrollX = 0;
    }

    GameState.frameCount = 0;
    this.panelY = 520;
    this.state = 32;

    GameState.currentScene = GameState.nextScene;
    PendingCells.clear();
    GameHelper.resetSwipe();

    Services.sprites.loadTexture("help_arcade.tex", 0, 0);
    Services.sprites.loadTexture("help_mineral.tex", 1, 0);
    Services.sprites.setBackgroundOffset(0, this.scrollX);
    Services.sprites.setBackgroundOffset(1, this.scrollX + 320);

    Services.sprites.startFade(TransitionType.FadeInFromBlack);
    GameState.fadeState = 1;
  }

  @Override
  public final void update(float paramFloat)
  {
    GameEngine.adManager.hideAds();
    synchronized (this) {
      PendingCells.processPending();
    }
    GameHelper.updateFrameScale();
    switch (this.state) {
    case 32:
      // slide the button panel in
      this.panelY = (int)(GameHelper.clampStep(this.panelY, 460.0D, GameHelper.scaleInt(8)) + this.panelY);
      if (this.panelY == 460)
        this.state = 33;
      break;
    case 34:
      // slide the button panel out, then leave
      this.panelY = (int)(GameHelper.clampStep(this.panelY, 520.0D, GameHelper.scaleInt(8)) + this.panelY);
      if (this.panelY == 520)
        switch (mode) {
        case 3:
          GameHelper.requestScene(3);
          break;
        case 4:
          GameHelper.requestScene(5);
          break;
        case 6:
          GameHelper.requestScene(7);
          break;
        case 8:
          GameHelper.requestScene(9);
          break;
        default:
          break;
        }
      break;
    default:
      break;
    }
    if (mode == 3)
    {
      // Advances every 8 frames: frames 0–7 show frame 0, 8–15 frame 1, 16–23 frame 2, then it
      // repeats.
      int i = GameState.frameCount / 8 % 3;
      // Each edge arrow is drawn only while its page is fully shown.
      if (this.scrollX == -320) {
        Services.sprites.draw(HELP_FRAMES[0][i], 30, 77, 4);
      }
      Services.sprites.draw(368, 160, 77, 4);
      if (this.scrollX == 0)
        Services.sprites.draw(HELP_FRAMES[1][i], 290, 77, 4);
    }
    if (mode == 3) {
      GameHelper.updateDragY();
      this.scrollX -= GameHelper.getSmoothedDelta();
      // when released between pages, keep scrolling towards the nearer one
      if ((!GameHelper.isDragging()))
        if (this.scrollX % 320 != 0) {
          // Worked example: released at -200 with no motion, -200 < -160 gives +8, which scrolls
          // towards -320; at -100 it gives -8, towards 0. Slower motion is raised to a magnitude
          // of 8 so the page does not creep.
          if (GameHelper.smoothedDelta == 0)
            if (this.scrollX < -160)
              GameHelper.smoothedDelta = 8;
            else {
              GameHelper.smoothedDelta = -8;
            }
          if ((GameHelper.smoothedDelta > 0) && 
            (GameHelper.smoothedDelta < 8)) {
            GameHelper.smoothedDelta = 8;
          }

          if ((GameHelper.smoothedDelta < 0) && 
            (GameHelper.smoothedDelta > -8)) {
            GameHelper.smoothedDelta = -8;
          }
        }

      // The clamps keep scrollX on the two pages, and reaching 0 or -320 makes scrollX % 320 zero,
      // which ends the settling.
      if (this.scrollX > 0) {
        this.scrollX = 0;
      }
      if (this.scrollX < -320) {
        this.scrollX = -320;
      }
      Services.sprites.setBackgroundOffset(0, this.scrollX);
      Services.sprites.setBackgroundOffset(1, this.scrollX + 320);
    }

    // Recomputed every frame from the panel position.
    this.canContinue = false;
    if (this.panelY == 460)
      this.canContinue = true;
    if (variant == 0)
      ButtonDrawer.drawButton(14, 24, 23, 80, this.panelY, 3, this.canContinue);
    else {
      ButtonDrawer.drawButton(15, 369, 370, 80, this.panelY, 3, this.canContinue);
    }

    ButtonDrawer.endFrame();
    switch (ButtonDrawer.pressedId) {
    case 15:
    // Either button id starts the slide-out, so the back key's press of 14 works for both
    // variants.
    case 14:
      this.state = 34;
      break;
    default:
      break;
    }

    ButtonDrawer.pressedId = -1;
    BannerDrawer.draw();
    SoundPlayer.flushSounds();
    // The exit fade starts once; the switch waits for fadeOutDone.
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
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      // The back key is consumed even while the panel moves, but it presses the button only when
      // the panel is at rest.
      if (this.canContinue) {
        ButtonDrawer.press(14);
      }
      return true;
    }
    return false;
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return false;
  }

  @Override
  public final boolean onTouch(MotionEvent event) {
    // Each action is queued under the same lock that update uses to drain it; other actions are
    // ignored.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      int x = (int)event.getX();
      int y = (int)event.getY();
      synchronized (this) {
        PendingCells.pressAt(x, y);
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      int x = (int)event.getX();
      int y = (int)event.getY();
      synchronized (this) {
        PendingCells.dragTo(x, y);
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      int x = (int)event.getX();
      int y = (int)event.getY();
      synchronized (this) {
        PendingCells.releaseAt(x, y);
      }
    }
    return false;
  }
}
