/*
 * Runs the gameplay scene as a per-frame state machine keyed on GameState.phase. Each update first
 * applies the touch input that onTouch queued in PendingCells, then steps the current phase, draws
 * the HUD and buttons, and acts on the button ButtonDrawer reported pressed. Presses change the
 * phase through GameHelper.setPhase or ask for another scene through GameHelper.requestScene. A
 * scene change happens only after a fade-out has finished. Use begin for a fresh entry and restart
 * for a return from help; all shared state sits in static fields of GameState.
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
import com.dalretec.gbd.graphics.fade.TransitionType;
import com.dalretec.gbd.utils.GameClock;

/*
 * Gameplay screen: drives the board, the pause overlay and the panels shown during play.
 */
public final class GameFlowScreen implements SceneListener {

	// Gameplay background textures; one is picked at random on entry.
	private static final String[] backgroundFiles = new String[] { 
		"scene_a1.tex", "scene_a2.tex", "scene_a3.tex", "scene_a4.tex",
		"scene_b1.tex", "scene_b2.tex", "scene_b3.tex", "scene_b4.tex",
		"scene_c1.tex", "scene_c3.tex" };

	/**
	 * Setting phase 1 makes the next update reset the board, the level counters and the session.
	 * The method always returns true.
	 */
	public static boolean begin() {
		GameState.currentScene = GameState.nextScene;
		GameState.pauseRequested = false;
		GameState.resumed = false;
		GameHelper.setPhase(1);
		PendingCells.clear();
		EffectRegistry.clear();
		SoundPlayer.playMusic();
		showBackground();
		return true;
	}

	/**
	 * Comes back to the running game from the help scene: the phase and the board are kept.
	 */
	public static void restart() {
		// Unlike begin, this neither calls setPhase nor clears EffectRegistry nor restarts music,
		// so play goes on in the phase that was active before help was opened.
		GameState.currentScene = GameState.nextScene;
		GameState.pauseRequested = false;
		GameState.resumed = false;
		PendingCells.clear();
		showBackground();
	}

	/**
	 * The bound of 10 passed to randomBelow matches the ten entries of backgroundFiles; fadeState
	 * 1 marks the fade-in, so the exit check in update can still start a fade-out.
	 */
	private static void showBackground() {
		// Draw a random background
		Services.sprites.loadTexture(backgroundFiles[GameHelper.randomBelow(10)], 0, 0);
		
		Services.sprites.startFade(TransitionType.FadeInFromBlack);
		GameState.fadeState = 1;
	}

	@Override
	public final void update(float delta) {
		// This locks the same object as onTouch, so queued touches are not applied while the input
		// thread is adding to them.
		synchronized (this) {
			PendingCells.processPending();
		}
		GameHelper.updateFrameScale();

		// Phases 1 and 3 are one-frame setup states that end by moving to phase 5.
		switch (GameState.phase) {
			// Scene 1 starts the saved session, at the level and score that publishSession
			// sets. Scene 3 resets the board but keeps level and the session counters.
			case 1: {
				GameEngine.adManager.hideAds();
				EffectRegistry.clear();
				GameState.frameCount = 0;
				GameState.elapsedSnapshot = 0;
				GameState.phaseIndex = 0;
				GameState.level = 0;
				GameProgress.publishSession();
				GameState.bestScore =GameProgress.topScores[0];

				// Reset board state for the new level.
				Board.resetBoard();
				TimerHud.resetForLevel();
				GameHelper.setPhase(5);
				break;
			}
			case 3: {
				GameEngine.adManager.hideAds();
				EffectRegistry.clear();
				GameState.frameCount = 0; 
				Board.resetBoard();
				TimerHud.resetForLevel();
				GameHelper.setPhase(5);
				break;
			}
			case 5:
				// Phase 5 only keeps the timer paused; nothing in this method moves the phase on
				// from 5.
				TimerHud.pauseTimer();
				break;

			case 6:
				GameEngine.adManager.hideAds();
				Board.update(); // Update board state for the active gameplay scene.
				ObstacleLayer.tick();
				GemBoard.advance();
				break;
			case 9:  // Paused
				 GameEngine.adManager.showAds();
				TimerHud.pauseTimer();
				// A scale of 0 stops the game clock for as long as the pause lasts.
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
		ObstacleLayer.render();

		HudPanel.draw();
		TimerHud.drawHud();

		// The pause button, id 100, is drawn in every phase, but its final flag is true only
		// during play (phase 6).
		if (GameState.phase == 6) {
			ButtonDrawer.drawButton(100, 12, 13, 293, 16, 3, true);
		} else {
			ButtonDrawer.drawButton(100, 12, 13, 293, 16, 3, false);
		}

		switch (GameState.phase) {
		case 9: // Paused
			Services.sprites.draw(14, 160, 120, 6); // Draw background
			ButtonDrawer.drawButton(101, 15, 11, 160, 220, 6, true); // Resume button
			ButtonDrawer.drawButton(6, 17, 11, 160, 290, 6, true);
			GameHelper.drawMusicToggle(240, 360, 6, true); // Music button
			GameHelper.drawSoundToggle(160, 360, 6, true); // Sound button
			ButtonDrawer.drawButton(5, 3, 6, 80, 360, 6, true); // Help button
			break;
		default:
			break;
		}

		ButtonDrawer.endFrame();

		// pressedId is set back to -1 after this switch, so each press is handled on one frame
		// only.
		switch (ButtonDrawer.pressedId) {
		case 100: // Pause
			if (GameState.phase == 6) {
				GameHelper.setPhase(9);
			}
			break;
		case 101: // Resume
			if (GameState.phase == 10) {
				GameHelper.setPhase(6);
			}
			GameHelper.setPhase(6);
			break;
		case 102: // Restart
			GameProgress.resetSession();
			GameHelper.setPhase(1);
			break;
		case 105: // Next level
			// For example, in a mode with a level count of 30, finishing index 29 raises level to
			// 30, which equals the count and requests scene 10.
			GameState.level += 1;
			// When the incremented index goes past the last level of the mode (count - 1), play
			// leaves for scene 10 instead of restarting at scene 1.
			if (GameState.level == GameProgress.getLevelCount(GameState.selectedMode)) {
				GameHelper.requestScene(10);
				break;
			}
			GameHelper.setPhase(1);
			break;
		// Both rating answers save progress and go to phase 10; only choice 1 also opens the
		// market page.
		case 201: // More games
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
		case 5: // Help button
			HelpScene.setParams(8, 0);
			GameHelper.requestScene(11);
			break;
		case 6:
			GameHelper.requestScene(3);
			break;
		case 7: // Toggle sound
			GameHelper.toggleSound();
			break;
		case 8: // Toggle music
			GameHelper.toggleMusic();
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

		// A press made here comes after pressedId has been reset and after the switch above, so it
		// can act only on a later frame.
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

		// A pause request pauses only during play (phase 6). Because the flag is cleared on every
		// frame, a request that arrives in any other phase is dropped.
		if (GameState.pauseRequested && GameState.phase == 6) {
			GameHelper.setPhase(9);
		}
		GameState.pauseRequested = false;
		GameState.resumed = false;

		// On the first frame with a pending scene change, the fade-out starts, and fadeState 2
		// keeps it from starting again. The switch waits until fadeOutDone is set, which
		// FadeCallback.onFadeOut does.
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
		switch (keyCode) {
			// Back is not acted on here; it is passed to PendingCells and always reported as
			// consumed.
			case KeyEvent.KEYCODE_BACK: 
				PendingCells.pressBack();
				handled = true;
				break;
			default:
				handled = false;
		}
		return handled;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public final boolean onTouch(MotionEvent event) {
		// Coordinates are cut to int, and each action is recorded under the lock that update
		// shares. The event is never reported as consumed.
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

}
