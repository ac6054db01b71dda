/*
 * Runs the main menu scene: a column of buttons that slides in, waits for a press, then slides out
 * and carries out the chosen action. A phase machine drives it: 0x20 slides in, 0x21 idles, 0x22
 * slides out and, once the panel is hidden, acts on `selectedAction`. `subMenuMode` picks which
 * button set is drawn; some actions re-enter phase 0x20 to slide a set back in rather than leave
 * the scene. Touch input is queued through `PendingCells` under the lock that `update` takes while
 * draining it. Sparkle effects spawn on two independent random timers.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGamesHelper;
import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.SceneListener;
import com.game.JewelsStar.effect.EffectRegistry;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.BannerDrawer;
import com.game.JewelsStar.screen.ButtonDrawer;
import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.screen.PendingCells;
import com.game.JewelsStar.screen.SoundPlayer;
import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.fade.TransitionType;

public final class MainMenu implements SceneListener {

	private int spawnTimer;
	private int sparkTimer;
	/**
	 * 0 draws the four main buttons, 1 draws the three-button submenu shown when a saved session
	 * exists.
	 */
	private int subMenuMode;
	private boolean atRest;
	/**
	 * Slides from -80 to 160. Buttons alternate between x `panelX` and `320 - panelX`, so at rest
	 * both columns line up at 160, while hidden they sit at -80 and 400.
	 */
	private int panelX;
	/**
	 * x of the music and sound toggles, sliding from 400 to 290. The two buttons beside them use
	 * `320 - slideOffset`, ending at 30.
	 */
	private int slideOffset;
	/**
	 * Button id, or a back-key code, saved when the slide-out starts and acted on only once the
	 * panel reaches -80.
	 */
	private int selectedAction;

	private final int hiddenX = -80;
	private final int shownX = 160;
	private final int moveSpeed = 16;
	private final int hiddenY = 400;
	private final int shownY = 290;
	private final int slideSpeed = 8;

	// x, y and spread of the spots where sparkles appear
	private static final int[][] buttonData = { { 0x24, 0x68, 0x10 },
			{ 0x4a, 0x98, 0x14 }, { 0xa0, 0xa8, 0x18 }, { 0xf0, 0x98, 0x14 },
			{ 0x11c, 0x68, 0x10 } };

	/**
	 * Puts the panel off screen and enters phase 0x20, so each call is followed by a fresh
	 * slide-in.
	 */
	private void reset() {
		subMenuMode = 0;
		atRest = false;
		GameState.frameCount = 0;
		GameState.currentScene = GameState.nextScene;
		panelX = -80;
		slideOffset = 400;
		ButtonDrawer.reset();
		PendingCells.clear();
		EffectRegistry.clear();
		GameHelper.setPhase(0x20);
	}

	public final void enter() {
		reset();
		SoundPlayer.playMusic();
		Services.sprites.loadTexture("menu.tex", 0, 0);
		Services.sprites.startFade(TransitionType.FadeInFromBlack);
		GameState.fadeState = 1;
	}

	@Override
	public final void update(float deltaTime) {
		int offset = 0;
		GameEngine.adManager.onMenuFrame();
		synchronized (this) {
			PendingCells.processPending();
		}
		switch (GameState.phase) {
		default:
			break;

		case 0x20:
			slideOffset = (int) (GameHelper.clampStep(
					slideOffset, 290.0, GameHelper.scaleInt(8)) + slideOffset);
			panelX = (int) (GameHelper.clampStep(panelX, 160.0,
					GameHelper.scaleInt(16)) + panelX);
			if (panelX == 160) {
				GameHelper.setPhase(0x21);
			}
			break;

		case 0x22:
			slideOffset = (int) (GameHelper.clampStep(
					slideOffset, 400.0, GameHelper.scaleInt(8)) + slideOffset);
			panelX = (int) (GameHelper.clampStep(panelX, -80.0,
					GameHelper.scaleInt(16)) + panelX);
			if (panelX == -80) {
				// Actions run only after the slide-out, so every choice is seen leaving before
				// anything else happens.
				switch (selectedAction) {
				case 1:
					GameState.mode = 1;
					GameHelper.requestScene(0xd);
					break;
				case 2:
					GameState.mode = 2;
					GameHelper.requestScene(6);
					break;
				case 3:
					GameState.mode = 3;
					// With no saved session it goes straight on. Otherwise it shows a
					// continue/new/back submenu that slides in again.
					if (GameProgress.sessionLevel == 0) {
						GameHelper.requestScene(8);
					} else {
						subMenuMode = 1;
						GameHelper.setPhase(0x20);
					}
					break;
				// Does not leave the scene; `reset` hides the panel and restarts the slide-in.
				case 4:
					GameEngine.postToUiThread();
					reset();
					break;
				case 5:
					HelpScene.setParams(3, 0);
					GameHelper.requestScene(0xb);
					break;
				case 105:
					GameHelper.requestScene(8);
					break;
				// Clears the saved session before going to scene 8; case 105 goes to the same
				// scene without clearing it.
				case 13:
					GameProgress.resetSession();
					GameHelper.requestScene(8);
					break;
				case 14:
					subMenuMode = 0;
					GameHelper.setPhase(0x20);
					break;
				// Reached only through the back key from the main button set.
				case 16:
					GameHelper.requestScene(0xc);
					break;
				default:
				}
			}
			break;

		}

		GameHelper.updateFrameScale();
		// Background sparkles restart every 30 to 59 frames and land in one of two random regions
		// with equal odds.
		if (spawnTimer-- == 0) {
			spawnTimer = GameHelper.randomBelow(30) + 30;

			int sparkX;
			int sparkY;
			if (GameHelper.randomBelow(2) == 1) {
				sparkX = GameHelper.randomBelow(280) + 24;
				sparkY = GameHelper.randomBelow(34) + 30;
			} else {
				sparkX = GameHelper.randomBelow(128) + 96;
				sparkY = GameHelper.randomBelow(32) + 88;
			}
			EffectRegistry.animators[0].start(11, sparkX,
					sparkY, 0, 0);
		}
		if (sparkTimer-- == 0) {
			sparkTimer = GameHelper.randomBelow(30) + 40;
			// Picks one of the five spots and offsets x and y by `randomBelow(2r) - r`, which is
			// -r to r-1. For spot 2 that puts x between 136 and 183.
			int sparkIndex = GameHelper.randomBelow(5);
			int sparkRadius = buttonData[sparkIndex][2];
			int sparkX = buttonData[sparkIndex][0]
					+ (GameHelper.randomBelow(sparkRadius * 2) - sparkRadius);
			int sparkY = buttonData[sparkIndex][1]
					+ (GameHelper.randomBelow(sparkRadius * 2) - sparkRadius);
			EffectRegistry.animators[0].start(12, sparkX,
					sparkY, 0, 0);
		}
		atRest = false;
		if (panelX == 160) {
			atRest = true;
		}
		if (subMenuMode == 0) {
			ButtonDrawer.drawButton(1, 0, 11, panelX, 240,
					3, atRest);
			ButtonDrawer.drawButton(2, 1, 11, 320 - panelX,
					300, 3, atRest);
			ButtonDrawer.drawButton(3, 647, 11, panelX, 360,
					3, atRest);
			ButtonDrawer.drawButton(4, 2, 11, 320 - panelX,
					420, 3, atRest);
		} else {
			ButtonDrawer.drawButton(13, 648, 11, panelX, 0x104,
					3, atRest);
			ButtonDrawer.drawButton(105, 649, 11, 320 - panelX,
					0x145, 3, atRest);
			ButtonDrawer.drawButton(0xe, 650, 11, panelX, 0x186,
					3, atRest);
		}
		// When a banner ad is shown, the bottom row of toggles and buttons is lifted by 48 pixels.
		if (GameEngine.adManager.isBannerShown()) {
			offset = -48;
		} else {
			offset = 0;
		}
		GameHelper.drawMusicToggle(slideOffset, offset + 400,
				3, atRest);
		GameHelper.drawSoundToggle(slideOffset, offset + 450,
				3, atRest);
		ButtonDrawer.drawButton(0xc9, 10, 6, 320 - slideOffset,
				offset + 400, 3, atRest);
		ButtonDrawer.drawButton(5, 3, 6, 320 - slideOffset,
				offset + 450, 3, atRest);
		ButtonDrawer.endFrame();
		// Menu buttons begin the slide-out. Ids 8, 7 and 0xc9 act at once, without changing phase.
		switch (ButtonDrawer.pressedId) {
		case 13:
		case 14:
		case 105:
		case 5:
		case 1:
		case 2:
		case 3:
		case 4:
			selectedAction = ButtonDrawer.pressedId;
			GameHelper.setPhase(0x22);
			break;
		case 8:
			GameHelper.toggleMusic();
			break;
		case 7:
			GameHelper.toggleSound();
			break;
		case 0xc9:
			GameHelper.openMarketPage();
			break;
		}
		// Runs for any press this frame, including ids not handled in the switch above.
		if(ButtonDrawer.pressedId != -1)
			MoreGamesHelper.onButtonClick();

		ButtonDrawer.pressedId = -1;
		BannerDrawer.draw();
		SoundPlayer.flushSounds();
		EffectRegistry.update();
		// The fade-out is started once, and the scene switches only after the fade reports done.
		if (GameState.currentScene != GameState.nextScene) {
        	if (GameState.fadeState != 2) {
				Services.sprites.startFade(TransitionType.FadeOutToBlack);
                GameState.fadeState = 2;
        	}
        	if (GameState.fadeOutDone) {
        		GameEngine.sceneManager.switchScene(GameState.nextScene);
			}
        }

	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			handled = false;
		} else {
			// Back leaves the menu from the main set (0x10) and returns to the main set from the
			// submenu (0xe). Unlike a touch, it does not wait for the panel to be at rest.
			if (subMenuMode == 0) {
				selectedAction = 0x10;
			} else {
				selectedAction = 0xe;
			}
			GameHelper.setPhase(0x22);
			handled = true;
		}
		return handled;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public final boolean onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY() ;
			// Only queues the touch; `update` consumes the queue under this same lock.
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
}
