/*
 * Runs the mode choice screen. On entry, enter works out lock states and star totals, places the
 * panel offscreen and starts phase 32. Each update then slides the mode buttons and the back
 * button toward their rest positions; when the slide is done, the phase is 33. A press records
 * pendingScene, and for a mode also selectedMode, then starts phase 34. Phase 34 slides everything
 * back out, and once panelX reaches offscreen the scene is requested. The scene is then left only
 * after the fade-out finishes. The mode buttons, the mode 4 button and the back button are enabled
 * only while their element is at rest.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.SceneListener;
import com.game.JewelsStar.effect.EffectRegistry;
import com.game.JewelsStar.levels.DeflateTables;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.BannerDrawer;
import com.game.JewelsStar.screen.ButtonDrawer;
import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.screen.PendingCells;
import com.game.JewelsStar.screen.SoundPlayer;
import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.fade.TransitionType;

/*
 * Screen that lets the user choose the game mode.
 */
public final class LevelSelectScreen implements SceneListener {

	/**
	 * panelY also uses this value as its offscreen start, so the back button and the mode 4 button
	 * enter from below at y 520.
	 */
	private final int offscreenRightX = 520;
	private final int offscreenLeftX = -350;
	private final int slideFastStep = 16; // Horizontal step used by the fast slide
	private final int slideSlowStep = 8; // Vertical step used by the slower slide
	private final int centerX = 160;
	private final int panelRestY = 450;

	/**
	 * Each array is indexed by mode minus one; the two-button layout reads only the first two
	 * entries.
	 */
	private final int[] buttonFramesA = new int[] { 484, 485, 485 };
	private final int[] buttonFramesB = new int[] { 503, 504, 505 };
	private final int[] arrowFrames = new int[] { 498, 499, 507 };
	private final int[] digitFrames = new int[] { 487, 488, 489, 490, 491, 492, 493, 494, 495, 496};
	
	private int panelX; // Panel's current X
	private int panelY; // Panel's current Y
	/**
	 * Post-decremented on each frame. Its default of 0 makes the first update spawn a sparkle, and
	 * it is not reset in enter.
	 */
	private int sparkleCountdown; // Countdown that spawns sparkles in the title when it reaches zero
	private int pendingScene; // Scene to switch to after the panel slides off

	private int bestScoreOne; // Star total of mode 1
	private int bestScoreTwo; // Star total of mode 2
	private int bestScoreThree; // Star total of mode 3
	private int coinCount; // Star total of mode 4, shown beside its button

	private boolean levelOneLocked; // True if mode 1 is locked
	private boolean levelTwoLocked; // True if mode 2 is locked
	private boolean levelThreeLocked; // True if mode 3 is locked

	private boolean wideLayout; // Selects the three-button layout of the mode buttons
	/**
	 * Reused within one update: it first gates the mode buttons on panelX, then the back button on
	 * panelY. After update it holds the back button's state, which onKeyDown reads.
	 */
	private boolean panelAtCenter; // True once the element being drawn has slid into its resting position

	/*
	 * Draws the lock mark or the star progress beside a mode button of the two-button layout.
	 */
	private void drawLevelEntry(int level, int x, int y) {
		// Any level other than 2 falls to the mode 1 entry. A locked mode draws frames 501 and
		// 502; an open mode draws its total beside the fixed number 297.
		int index;
		boolean locked;
		int bestScore;
		switch (level) {
		default: 
		case 1:
			index = 0;
			locked = levelOneLocked;
			bestScore = bestScoreOne;
			break;
		case 2:
			index = 1;
			locked = levelTwoLocked;
			bestScore = bestScoreTwo;
			break;
		}
		Services.sprites.draw(buttonFramesA[index], x - 60, y, 3);
		Services.sprites.draw(arrowFrames[index], x + 60, y - 20, 3);
		if (locked) {
			Services.sprites.draw(501, x - 60, y, 3);
			Services.sprites.draw(502, x + 60, y + 20, 3);
		} else {
			int lineY = y + 20;
			int rowX = x + 10;
			GameHelper.drawNumber(bestScore, rowX, lineY, 12, 3, 1, digitFrames, 3);
			Services.sprites.draw(497, rowX + 34, lineY, 4);
			GameHelper.drawNumber(297, rowX + 45, lineY, 12, 3, 1, digitFrames, 3);
			Services.sprites.draw(500, rowX + 90, lineY, 4);
		}
	}

	/*
	 * Returns whether the given mode is still locked.
	 */
	private static boolean isLevelLocked(int level) {
		// Modes 1 and 4 are always open. Mode 2 opens when mode 1 reaches max level 99 or 160
		// stars, and mode 3 does the same from mode 2. For example, mode 1 at level 50 with 170
		// stars unlocks mode 2. Any other value stays locked.
		boolean locked = true;
		switch (level) {
		case 1:
		case 4:
			locked = false;
			break;
		case 2:
			if (GameProgress.getMaxLevel(1) >= 99 || GameProgress.getTotalStars(1) >= 160) {
				locked = false;
			}
			break;
		case 3:
			if (GameProgress.getMaxLevel(2) >= 99 || GameProgress.getTotalStars(2) >= 160) {
				locked = false;
			}
			break;
		default:
			break;
		}
		return locked;

	}

	/*
	 * Draws the lock mark or the star progress beside a mode button of the three-button layout.
	 */
	private void drawLevelEntryWide(int level, int x, int y) {
		// Unlike the narrow version, this reads the star totals from GameProgress on each call. A
		// locked mode 2 uses frame 502 and the other modes use 508, and the star row is shifted 10
		// left.
		int index;
		boolean locked;
		int bestScore;
		switch (level) {
		default: 
		case 1:
			index = 0;
			locked = levelOneLocked;
			bestScore = GameProgress.getTotalStars(1);
			break;
		case 2:
			index = 1;
			locked = levelTwoLocked;
			bestScore = GameProgress.getTotalStars(2);
			break;
		case 3:
			index = 2;
			locked = levelThreeLocked;
			bestScore = GameProgress.getTotalStars(3);
			break;
		}
		Services.sprites.draw(buttonFramesB[index], x - 65, y, 3);
		Services.sprites.draw(arrowFrames[index], x + 50, y - 20, 3);
		if (locked) {
			Services.sprites.draw(501, x - 65, y, 3);
			if (level == 2) {
				Services.sprites.draw(502, x + 50, y + 20, 3);
			} else {
				Services.sprites.draw(508, x + 50, y + 20, 3);
			}
		} else {
			int lineY = y + 20;
			int rowX = x + 10;
			GameHelper.drawNumber(bestScore, rowX - 10, lineY, 12, 3, 1, digitFrames, 3);
			Services.sprites.draw(497, rowX + 34 - 10, lineY, 4);
			GameHelper.drawNumber(297, rowX + 45 - 10, lineY, 12, 3, 1, digitFrames, 3);
			Services.sprites.draw(500, rowX + 90 - 10, lineY, 4);
		}
	}

	/**
	 * Both panel coordinates start offscreen, at x -350 and y 520. The wide layout appears at mode
	 * 2 max level 80 or 120 stars. Those thresholds are below the ones that unlock mode 3, so its
	 * button can be shown locked.
	 */
	public final void enter() {
		panelAtCenter = false;
		panelX = offscreenLeftX;
		panelY = offscreenRightX;
		GameState.frameCount = 0;
		GameState.currentScene = GameState.nextScene;
		GameState.selectedMode = 0;
		
		levelOneLocked = isLevelLocked(1);
		levelTwoLocked = isLevelLocked(2);
		levelThreeLocked = isLevelLocked(3);
		bestScoreOne = GameProgress.getTotalStars(1);
		bestScoreTwo = GameProgress.getTotalStars(2);
		bestScoreThree = GameProgress.getTotalStars(3);
		coinCount = GameProgress.getTotalStars(4);
		wideLayout = GameProgress.getMaxLevel(2) >= 80 || GameProgress.getTotalStars(2) >= 120;

		PendingCells.clear();
		EffectRegistry.clear();
		GameHelper.setPhase(32);
		Services.sprites.loadTexture("levela.tex", 0, 0);
		Services.sprites.startFade(TransitionType.FadeInFromBlack);
		GameState.fadeState = 1;
	}

	@Override
	public final void update(float delta) {
		GameEngine.adManager.hideAds();
		synchronized (this) {
			PendingCells.processPending();
		}
		GameHelper.updateFrameScale();

		switch (GameState.phase) {
		case 32: // Sliding in
			// Only panelX is checked for arrival at centerX; panelY's arrival is checked
			// separately, when the back button is drawn.
			panelY += GameHelper.clampStep(panelY, panelRestY, GameHelper.scaleInt(slideSlowStep));
			panelX += GameHelper.clampStep(panelX, centerX, GameHelper.scaleInt(slideFastStep));
			if (panelX == centerX) {
				GameHelper.setPhase(33);
			}
			break;
		case 34: // Sliding out
			panelY += GameHelper.clampStep(panelY, offscreenRightX, GameHelper.scaleInt(slideSlowStep));
			panelX += GameHelper.clampStep(panelX, offscreenLeftX, GameHelper.scaleInt(slideFastStep));
			if (panelX == offscreenLeftX) {
				GameHelper.requestScene(pendingScene);
			}
			break;
		default:
			break;
		}

		Services.sprites.draw(483, 160, 42, 4); // Title
		// Each time the countdown hits zero, it reloads to 40 plus randomBelow(30) and starts a
		// sparkle inside the title area.
		if (sparkleCountdown-- == 0) {
			sparkleCountdown = 40 + GameHelper.randomBelow(30);
			int x = 30 + GameHelper.randomBelow(256);
			int y = 24 + GameHelper.randomBelow(34);
			EffectRegistry.animators[0].start(11, x, y, 0, 0);
		}


		// The mode buttons are enabled only when panelX is at centerX. The second button is placed
		// at 320 - panelX so that it enters from the opposite side; at panelX -350 it sits at x
		// 670.
		panelAtCenter = false;
		if (panelX == centerX) {
			panelAtCenter = true;
		}
		if (!wideLayout) {
			ButtonDrawer.drawButton(9, 486, 486, panelX, 175, 3,
					panelAtCenter);
			drawLevelEntry(1, panelX, 175);
			ButtonDrawer.drawButton(10, 486, 486, 320 - panelX, 335, 3,
					panelAtCenter);
			drawLevelEntry(2, 320 - panelX, 335);

		} else {
			ButtonDrawer.drawButton(9, 506, 506, panelX, 135, 3,
					panelAtCenter);
			drawLevelEntryWide(1, panelX, 135);
			ButtonDrawer.drawButton(10, 506, 506, 320 - panelX, 250, 3,
					panelAtCenter);
			drawLevelEntryWide(2, 320 - panelX, 250);
			ButtonDrawer.drawButton(11, 506, 506, panelX, 365, 3,
					panelAtCenter);
			drawLevelEntryWide(3, panelX, 365);
		}
		// The mode 4 button appears only once the total level count is 200 or more, and it moves
		// with panelY. When coinCount has three digits (above 99), the mark after the count moves
		// 3 right.
		if (GameProgress.getTotalLevels() >= 200) {
			int headerY = panelY;
			ButtonDrawer.drawButton(12, 668, 669, 70, headerY, 3, panelAtCenter);
			
			int coinDigitOffset = 0;
			if (coinCount > 99) {
				coinDigitOffset = 3;
			}
			Services.sprites.draw(681, 35, headerY + 23, 3);
			GameHelper.drawNumber(coinCount, 56, headerY + 23, 10, 2, 5, DeflateTables.digits13, 3);
			Services.sprites.draw(670, 70 + coinDigitOffset, headerY + 23, 3);
			GameHelper.drawNumber(150, 90, headerY + 23, 10, 2, 5, DeflateTables.digits13, 3);
		}
		// This is recomputed for the back button, which is at rest only when panelY equals
		// panelRestY.
		panelAtCenter = false;
		if (panelY == panelRestY) {
			panelAtCenter = true;
		}
		ButtonDrawer.drawButton(14, 24, 23, 250, panelY, 3, panelAtCenter);
		ButtonDrawer.endFrame();

		// Mode 1 is always accepted, and modes 2 and 3 are checked again before being accepted.
		// Back sends to scene 3 and leaves selectedMode at the 0 that enter set.
		switch (ButtonDrawer.pressedId) {
		case 9: // Mode 1
			pendingScene = 10;
			GameState.selectedMode = 1;
			GameHelper.setPhase(34);
			break;
		case 10: // Mode 2
			if (!isLevelLocked(2)) {
				pendingScene = 10;
				GameState.selectedMode = 2;
				GameHelper.setPhase(34);
			}
			break;
		case 11: // Mode 3
			if (!isLevelLocked(3)) {
				pendingScene = 10;
				GameState.selectedMode = 3;
				GameHelper.setPhase(34);
			}
			break;
		case 12: // Mode 4
			if (!isLevelLocked(4)) {
				pendingScene = 10;
				GameState.selectedMode = 4;
				GameHelper.setPhase(34);
			}
			break;
		case 14: // Back
			pendingScene = 3;
			GameHelper.setPhase(34);
			break;
		default:
			break;
		}
		ButtonDrawer.pressedId = -1;
		BannerDrawer.draw();
		SoundPlayer.flushSounds();
		EffectRegistry.update();
		// Leaving the screen takes two frames or more: the first starts the fade-out, and the
		// scene switches only once fadeOutDone is set.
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
		case KeyEvent.KEYCODE_BACK:
			// During a slide the back key is ignored but still reported as consumed, because
			// panelAtCenter then reflects the back button's resting state.
			if (panelAtCenter) {
				ButtonDrawer.press(14);
			}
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

	/**
	 * Touches follow the same path as the gameplay screen: recorded under this object's lock and
	 * applied at the start of the next update.
	 */
	@Override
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
}
