/*
 * Runs the level-select scene: a scrollable list of level rows for the selected mode, with a back
 * button, between two fade transitions. `enter` resets shared state and loads textures. Each
 * `update` frame moves a phase machine: 0x20 slides the rows in, 0x21 lets the list scroll and
 * turns taps into row presses, and 0x22 slides the rows out before asking for the next scene.
 * Touch events only queue input through `PendingCells`, under the same lock `update` holds while
 * draining that queue. A row press or back press is acted on in the same frame, then `pressedId`
 * is cleared.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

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

public final class LevelSelect implements SceneListener {
	/**
	 * Vertical scroll of the whole list, kept between `-(levelCount*58 - 386)` and 0 while the
	 * list is interactive.
	 */
	private int scrollY;
	/**
	 * Horizontal slide of the rows: -350 when hidden, 0 when in place; even rows add it and odd
	 * rows subtract it.
	 */
	private int offsetX;
	/**
	 * True only on frames where the back button's panel has reached x 450; the back key is ignored
	 * until then.
	 */
	private boolean atRest;
	private int panelX;
	private int levelCount;
	/**
	 * Scene id requested once the slide-out in phase 0x22 finishes: 13 for the back button, 4 for
	 * a level.
	 */
	private int nextState;
	/**
	 * Counts down one per frame; a sparkle is started when it passes 0, so the first frame after
	 * construction always starts one.
	 */
	private int spawnTimer;
	private final int iconInset = 6;
	private final int listTop = 85;
	private final int rowHeight = 58;
	private final int visibleMin = 27;
	private final int visibleMax = 413;
	private final int defaultFlag = 1;
	private final int hiddenX = -350;
	private final int zeroOffset = 0;
	private final int offsetSpeed = 12;
	private final int openX = 520;
	private final int restX = 450;
	private final int moveSpeed = 8;
	private static final int[][] rowSprites = { { 0x13, 0x14 },
			{ 0x29a, 0x29b } };
	private static final int[] starFrames = { 0x19, 0x1a, 0x1b, 0x1c, 0x1d,
			0x1e, 0x1f, 0x20, 0x21, 0x22 };

	/**
	 * A row is drawn, and can be tapped, only when its top y lies strictly between 27 and 413.
	 */
	private static boolean isOnScreen(int y) {
		return (y > 0x1b) && (y < 0x19d);
	}

	/**
	 * Takes a zero-based row index, so row `i` is shown as level `i+1` and is open while `i` does
	 * not exceed the mode's max level.
	 */
	private static boolean isUnlocked(int level) {
		return level <= GameProgress.getMaxLevel(GameState.selectedMode);
	}

	public final void enter() {
		atRest = false;
		panelX = 520;
		levelCount = GameProgress.getLevelCount(GameState.selectedMode);
		offsetX = -350;
		GameState.frameCount = 0;
		GameState.currentScene = GameState.nextScene;
		PendingCells.clear();
		GameHelper.resetSwipe();
		EffectRegistry.clear();
		// Starting in phase 0x20 makes the first frames slide the rows and back button into place.
		GameHelper.setPhase(0x20);
		Services.sprites.loadTexture("levela.tex", 0, 0);
		Services.sprites.loadTexture("levelb.tex", 1, 3);
		Services.sprites.startFade(TransitionType.FadeInFromBlack);
		GameState.fadeState = 1;
	}

	@Override
	public final void update(float deltaTime) {
		GameEngine.adManager.onLevelSelectFrame();
		synchronized (this) {
			PendingCells.processPending();
		}
		GameHelper.updateFrameScale();
		switch (GameState.phase) {
		default:
			break;

		case 0x20:
			// Panel and rows approach their targets by steps scaled from 8 and 12; the phase only
			// changes once `offsetX` lands exactly on 0.
			panelX = (int) (GameHelper.clampStep(panelX, 450.0,
					GameHelper.scaleInt(8)) + panelX);
			offsetX = (int) (GameHelper.clampStep(offsetX, 0.0,
					GameHelper.scaleInt(12)) + offsetX);
			if (offsetX == 0) {
				GameHelper.setPhase(0x21);
			}
			break;

		case 0x21:
			GameHelper.updateDrag();
			// Dragging up lowers `scrollY`. With 20 levels the lower limit is `-(20*58 - 386) =
			// -774`, so row 19 can rise to `-774 + 85 + 19*58 = 413`.
			scrollY -= GameHelper.getSmoothedDelta();
			if (scrollY > 0) {
				scrollY = 0;
			}
			int maxScroll = levelCount * 0x3a - 0x182;
			if (scrollY < -maxScroll) {
				scrollY = -maxScroll;
			}
			for (int i = 0; i < levelCount; i++) {
				int rowY = scrollY + 0x55 + i * 0x3a;
				if (isOnScreen(rowY)) {
					ButtonDrawer.addButton(0x12c + i, rowY);
					// Only visible rows get a button, so a tap can press only a row that is on
					// screen.
					if (GameHelper.anyDragActive() && GameHelper.isTapAt(rowY)) {
						ButtonDrawer.press(0x12c + i);
					}
				}
			}
			break;

		case 0x22:
			panelX = (int) (GameHelper.clampStep(panelX, 520.0,
					GameHelper.scaleInt(8)) + panelX);
			offsetX = (int) (GameHelper.clampStep(offsetX, -350.0,
					GameHelper.scaleInt(12)) + offsetX);
			// Leaving is requested only after the rows are fully off screen at -350, so the
			// slide-out is always seen.
			if (offsetX == -350) {
				GameHelper.requestScene(nextState);
			}
			break;
		}
		if (GameState.selectedMode == 4) {
			Services.sprites.draw(0x299, 0xa0, 0x2a, 3);
		} else {
			Services.sprites.draw(0x29, 0xa0, 0x2a, 3);
		}
		// Rows alternate sliding in from the left and the right
		int rowTop = 0x55;
		// Row `i` sits at `85 + 58*i + scrollY`. At `offsetX = -350` even rows are at x -344 and
		// odd rows at x 356, so they meet at x 6 from opposite sides.
		for (int i = 0; i < levelCount; i++) {
			int y = rowTop + scrollY;
			if (isOnScreen(y)) {
				int x;
				if (i % 2 == 0) {
					x = offsetX + 6;
				} else {
					x = 6 - offsetX;
				}
				if (GameState.selectedMode == 4) {
					Services.sprites.draw(
							rowSprites[1][i % 2], x, y, 1);
				} else {
					Services.sprites.draw(
							rowSprites[0][i % 2], x, y, 1);
				}
				// Locked rows get a different icon and placeholder sprites in place of the level
				// number and both scores.
				if (isUnlocked(i)) {
					Services.sprites.draw(0x15, x + 25, y + 27, 1);
				} else {
					Services.sprites.draw(0x16, x + 25, y + 27, 1);
				}
				if (isUnlocked(i)) {
					GameHelper.drawNumber(i + 1, x + 25, y + 25, 12, 1, 5,
							starFrames, 1);
				} else {
					Services.sprites.draw(39, x + 25, y + 25, 1);
				}
				Services.sprites.draw(0x23, x + 92, y + 16, 1);
				if (isUnlocked(i)) {
					GameHelper.drawNumber(GameProgress.getLevelScore(i),
							x + 92, y + 37, 12, 1, 5, starFrames, 1);
				} else {
					Services.sprites.draw(40, x + 92, y + 37, 1);
				}
				Services.sprites.draw(0x24, x + 194, y + 16, 1);
				if (isUnlocked(i)) {
					GameHelper.drawNumber(GameProgress.getLevelBestScore(i),
							x + 194, y + 37, 12, 1, 5, starFrames, 1);
				} else {
					Services.sprites.draw(40, x + 194, y + 37, 1);
				}
				// Three star slots, each filled when the best star count reaches 1, 2 or 3 in
				// turn, so 2 stars draws filled, filled, empty.
				int stars = GameProgress.getLevelBestStars(i);
				if (stars > 0) {
					Services.sprites.draw(37, x + 250 + 0, y + 28, 1);
				} else {
					Services.sprites.draw(38, x + 250 + 0, y + 28, 1);
				}
				if (stars >= 2) {
					Services
							.sprites.draw(37, x + 250 + 18, y + 28, 1);
				} else {
					Services.sprites.draw(38, x + 250 + 18, y + 28, 1);
				}
				if (stars >= 3) {
					Services
							.sprites.draw(37, x + 250 + 36, y + 28, 1);
				} else {
					Services.sprites.draw(38, x + 250 + 36, y + 28, 1);
				}
			}
			rowTop += 0x3a;
		}
		// After firing, the countdown restarts at 40 to 69 frames. The sparkle's x range is
		// narrower for mode 4, matching its different header sprite.
		if (spawnTimer-- == 0) {
			spawnTimer = GameHelper.randomBelow(30) + 40;
			int sparkX;
			if (GameState.selectedMode == 4) {
				sparkX = GameHelper.randomBelow(160) + 80;
			} else {
				sparkX = GameHelper.randomBelow(260) + 30;
			}
			int sparkY = GameHelper.randomBelow(34) + 24;
			EffectRegistry.animators[0].start(11, sparkX,
					sparkY, 0, 0);
		}
		atRest = false;
		if (panelX == 450) {
			atRest = true;
		}
		ButtonDrawer.drawButton(14, 24, 0x17, 0x100, panelX, 3,
				atRest);
		ButtonDrawer.endFrame();
		// A back press (id 14) always starts the slide-out, even before the panel has settled.
		switch (ButtonDrawer.pressedId) {
		case 14:
			nextState = 13;
			GameHelper.setPhase(0x22);
			break;
		default:
		}
		for (int i = 0; i < levelCount; i++) {
			if (ButtonDrawer.pressedId == 0x12c + i) {
				// Presses on locked rows are ignored, so the scene stays in phase 0x21.
				if (isUnlocked(i)) {
					GameState.level = i;
					nextState = 4;
					GameHelper.setPhase(0x22);
				}
			}
		}

		// Clearing the id here keeps one press from being handled again on the next frame.
		ButtonDrawer.pressedId = -1;
		BannerDrawer.draw();
		SoundPlayer.flushSounds();
		EffectRegistry.update();
		// The fade-out is started only once, guarded by `fadeState` 2, and the scene switches only
		// after it reports done.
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
			// The back key is always consumed, but it presses the back button only once the panel
			// is at rest, so it cannot cut into a slide.
			if (atRest) {
				ButtonDrawer.press(14);
			}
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
			int y = (int) event.getY();
			// Touches only queue input; `update` drains the queue under this same lock, so queuing
			// and draining never interleave.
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
