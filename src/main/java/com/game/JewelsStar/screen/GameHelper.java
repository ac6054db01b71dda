/*
 * Shared per-frame helpers for the screens. updateFrameScale turns the frame time into a whole
 * tick count in scale. The scaled steps, the shake and the fling decay all multiply or step by
 * that count, so they use the value from its last call. The number and tile drawers place digit
 * sprites starting from the units digit and moving left. The touch helpers read PendingCells
 * events: updateDrag or updateDragY sets deltaX and the tap flag, and getSmoothedDelta records
 * samples while the finger is down and, after release, decays the averaged fling back to zero.
 */
package com.game.JewelsStar.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.g2d.SpriteRenderer;
import com.dalretec.gbd.math.RandomSource;
import com.dalretec.gbd.utils.FrameClock;

/**
 * Misc rendering helpers and timing.
 */
public final class GameHelper {
	/**
	 * Whole 60 Hz ticks elapsed this frame, written only by updateFrameScale.
	 */
	private static float scale;
	/**
	 * Fraction of a tick carried into the next frame so partial ticks are not lost.
	 */
	private static float frameRemainder;
	/**
	 * Together with dirY, indexes the four diagonals in the order (-1,-1), (1,-1), (1,1), (-1,1).
	 */
	private static int[] dirX = {-1, 1, 1, -1};
	private static int[] dirY = {-1, -1, 1, 1};

	// Touch slide (horizontal)
	private static int deltaX = 0;
	private static boolean hasDelta = false;
	/**
	 * Stays true while a press has moved no more than 12 px in total, so its release counts as a
	 * tap rather than a fling.
	 */
	private static boolean dragValid = false;
	/**
	 * Signed total of per-frame moves since the press, compared against the 12 px tap limit.
	 */
	private static int dragAccum = 0;
	private static int lastX = 0;
	private static int downX = 0;

	// Touch slide (vertical)
	private static int lastY = 0;
	private static int downY = 0;

	/**
	 * Counts scaled ticks between momentum decay steps.
	 */
	private static int sampleTimer = 0;
	private static int sampleCount = 0;
	/**
	 * Fling speed after release, decayed by 1 every 8 ticks toward zero.
	 */
	public static int smoothedDelta = 0;
	/**
	 * Sliding window of the last ten per-frame deltas recorded while pressed; sampleCount is how
	 * many are valid.
	 */
	private static int[] samples = new int[10];

	/**
	 * Returns the signed amount that moves current toward target by at most step, landing exactly
	 * on target when closer; e.g. current -80, target 160, step 16 gives 16, current 150 gives 10,
	 * and then 0.
	 */
	public static double clampStep(double current, double target, double step) {
		double delta;
		if (current > target) {
			if (current - target < step) {
				delta = -(current - target);
			} else {
				delta = -step;
			}
		} else {
			if (target - current < step) {
				delta = target - current;
			} else {
				delta = step;
			}
		}
		return delta;
	}

	public static float scaled(float value) {
		return scale * value;
	}

	public static int scaleInt(int value) {
		return (int) (scale * value);
	}

	public static void requestRedraw() {
		GameState.redrawRequested = true;
	}

	/**
	 * The do-while makes 0 count as one digit.
	 */
	private static int countDigits(int value) {
		int count = 0;
		int dups = Math.abs(value);
		do {
			count++;
			dups /= 10;
			if (dups == 0) break;
		} while (true);
		return count;
	}

	/** Clamps the frame time and turns it into whole 60 Hz ticks for this frame. */
	public static void updateFrameScale() {
		float frameTime = FrameClock.getDeltaTime();
		if (frameTime > 0.0333F) {
			FrameClock.setDeltaTime(0.0333F);
		}
		if (frameTime < 0.0167F) {
			FrameClock.setDeltaTime(0.0167F);
		}
		// The clamp keeps each frame between about 1 and 2 ticks; e.g. a steady 0.025 s frame is
		// 1.497 ticks, so scale goes 1, 1, 2 as the carried remainder goes 0.497, 0.994, 0.491.
		frameRemainder += FrameClock.getDeltaTime() / 0.0167F;
		scale = (int) frameRemainder;
		frameRemainder -= scale;
		GameState.frameCount += scale;
	}

	/**
	 * Entering some phases runs their setup; phase 10 reinitialises ResultScreen.
	 */
	public static void setPhase(int nextPhase) {
		// Restarts the frame counter so the new phase counts its animations from zero.
		GameState.previousScene = GameState.phase;
		GameState.phase = nextPhase;
		GameState.frameCount = 0;
		// ResultScreen.init switches on GameState.mode, so the mode must be set before phase 10 is
		// entered.
		switch (GameState.phase) {
			case 5:
				GameEngine.gameFlow.sendEvent(61);
				break;
			case 10:
				ResultScreen.init();
				break;
			case 11:
				SlidePanel.reset();
				break;
			case 14:
				GameEngine.gameFlow.sendEvent(69);
				break;
		}
	}

	/**
	 * Draw number with scaling, preceded by a trailing sprite.
	 * direction: 1 = left-aligned, 2 = right-aligned, 5 = centered
	 */
	public static void drawScaledNumber(int value, int x, int y, int charSpacing, int direction, int[] digitMap, int layer, float scaleX, float scaleY, int trailingCell) {
		// Digits are drawn from the units digit leftward, at most 8, and the trailing cell lands
		// one spacing left of the last digit; e.g. 305 left-aligned at x 100 with spacing 10 draws
		// 5 at 120, 0 at 110, 3 at 100 and the trailing cell at 90.
		int abs = Math.abs(value);
		int digits = countDigits(abs);
		if (digits <= 0) digits = 1;
		digits--;
		float spacing = charSpacing * scaleY;
		int pos;
		switch (direction) {
			case 1: // left-aligned
				x = (int)(x + digits * spacing);
				for (pos = 0; pos < 8; pos++) {
					int digit = abs % 10;
					abs /= 10;
					Services.sprites.drawScaled(digitMap[digit], x - pos * spacing, y, layer, scaleX, scaleY, scaleY);
					if (abs == 0) break;
				}
				break;
			case 2: // right-aligned
				for (pos = 0; pos < 8; pos++) {
					int digit = abs % 10;
					abs /= 10;
					Services.sprites.drawScaled(digitMap[digit], x - pos * spacing, y, layer, scaleX, scaleY, scaleY);
					if (abs == 0) break;
				}
				break;
			case 5: // centered
				x = (int)(x + digits * spacing / 2);
				for (pos = 0; pos < 8; pos++) {
					int digit = abs % 10;
					abs /= 10;
					Services.sprites.drawScaled(digitMap[digit], x - pos * spacing, y, layer, scaleX, scaleY, scaleY);
					if (abs == 0) break;
				}
				break;
			default:
				// An unknown direction draws no digits, only the trailing cell one spacing left of
				// x.
				pos = 0;
				break;
		}
		Services.sprites.drawScaled(trailingCell, x - (pos + 1) * spacing, y, layer, scaleX, scaleY, scaleY);
	}

	/**
	 * Draw number from digit sprites; returns the x of the last digit,
	 * or 0 for an unknown alignment.
	 */
	public static int drawNumber(int value, int x, int y, int charSpacing, int minDigits, int align, int[] digitMap, int layer) {
		// Leading zeros pad up to minDigits because drawing continues while pos < minDigits after
		// abs reaches 0; e.g. 42 with minDigits 4, right-aligned at x 200, spacing 12, draws 2 at
		// 200, 4 at 188 and zeros at 176 and 164.
		int abs = Math.abs(value);
		int digits = countDigits(abs);
		if (digits < minDigits) digits = minDigits;
		digits--;
		int nX;
		int pos;
		switch (align) {
			case 1: // left-aligned
				nX = x + digits * charSpacing;
				for (pos = 0; pos < 8; pos++) {
					if (abs == 0 && pos >= minDigits) break;
					int digit = abs % 10;
					abs /= 10;
					Services.sprites.draw(digitMap[digit], nX - pos * charSpacing, y, layer);
				}
				// The returned x is the units digit's position, which callers use to place a
				// suffix sprite to its right.
				return nX;
			case 2: // right-aligned
				for (pos = 0; pos < 8; pos++) {
					if (abs == 0 && pos >= minDigits) break;
					int digit = abs % 10;
					abs /= 10;
					Services.sprites.draw(digitMap[digit], x - pos * charSpacing, y, layer);
				}
				return x;
			case 5: // centered
				nX = x + digits * charSpacing / 2;
				for (pos = 0; pos < 8; pos++) {
					if (abs == 0 && pos >= minDigits) break;
					int digit = abs % 10;
					abs /= 10;
					Services.sprites.draw(digitMap[digit], nX - pos * charSpacing, y, layer);
				}
				return nX;
		}
		return 0;
	}

	/**
	 * Draw a row of tiles until the length is used up.
	 * Tile array: {[spriteId, width], ...}, terminated by 0xFFFF.
	 */
	public static void drawTileRow(int current, int x, int y, int[][] tiles) {
		// Greedy fill: each tile in order repeats while it fits the remaining length, and a
		// remainder narrower than the later tiles stays undrawn; e.g. 70 with widths 32 then 8
		// draws two 32s and leaves 6.
		if (current > 0) {
			for (int i = 0; current != 0 && tiles[i][0] != 65535; i++) {
				int spriteId = tiles[i][0];
				int tileWidth = tiles[i][1];
				while (current >= tileWidth) {
					Services.sprites.draw(spriteId, x, y, 5);
					current -= tileWidth;
					x += tileWidth;
				}
			}
		}
	}

	/** Hit-test a new touch against a sprite area. */
	public static boolean isPointerInside(int sheet, int frame, int index) {
		boolean pressed = false;
		// The first pending down event that hits the sprite area ends the scan.
		for (int touch = 0; touch < PendingCells.downCount(); touch++) {
			if (PendingCells.isDown(touch) && SpriteRenderer.hitTest(PendingCells.getDownX(touch), PendingCells.getDownY(touch),
					sheet, frame, index)) {
				pressed = true;
				break;
			}
		}
		return pressed;
	}

	// --- Sound toggles ---
	public static void drawSoundToggle(int x, int y, int layer, boolean flag) {
		// The assignment inside the condition copies the sound service's state into
		// GameProgress.soundOn on every draw, before the on or off cell is chosen.
		if ((GameProgress.soundOn = Services.sound.isSoundOn())) {
			ButtonDrawer.drawButton(7, 5, 6, x, y, layer, flag);
		} else {
			ButtonDrawer.drawButton(7, 9, 6, x, y, layer, flag);
		}
	}

	public static void drawMusicToggle(int x, int y, int layer, boolean flag) {
		if ((GameProgress.musicOn = Services.sound.isMusicOn())) {
			ButtonDrawer.drawButton(8, 4, 6, x, y, layer, flag);
		} else {
			ButtonDrawer.drawButton(8, 8, 6, x, y, layer, flag);
		}
	}

	public static void toggleSound() {
		// Sound 3 is queued only after enabling, never when disabling.
		if (!(GameProgress.soundOn = Services.sound.isSoundOn())) {
			Services.sound.setSoundOn(true);
			SoundPlayer.queueSound(3);
		} else {
			Services.sound.setSoundOn(false);
		}
	}

	public static void toggleMusic() {
		// Music is stopped before it is switched off.
		if (!(GameProgress.musicOn = Services.sound.isMusicOn())) {
			Services.sound.setMusicOn(true);
			SoundPlayer.playMusic();
		} else {
			Services.sound.stopMusic();
			Services.sound.setMusicOn(false);
		}
	}

	// --- Misc ---
	public static int scoreToPixels(int score) {
		// Returns a per-tick count-up step that grows with the score; the thresholds add 1, 1, 10,
		// 100, 1000 and 10000, so 5000 gives 112 per tick, or 224 when scale is 2.
		int offset = 0;
		int nX = offset + score;
		int i = 0;
		if (nX + offset > 0) i++;
		if (nX + offset > 10) i++;
		if (nX + offset > 100) i += 10;
		if (nX + offset > 1000) i += 100;
		if (nX + offset > 10000) i += 1000;
		if (nX + offset > 100000) i += 10000;
		return (int) (i * scale);
	}

	public static void openMarketPage() {
		// Services.cache must be an Activity for the cast below, and FLAG_ACTIVITY_NEW_TASK is
		// added before starting.
		Uri uri = Uri.parse("market://details?id=com.game.JewelsStar");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((Activity) Services.cache).startActivity(intent);
	}

	public static void requestScene(int sceneId) {
		// Unlike setPhase, this records only the target scene and runs no phase setup.
		GameState.frameCount = 0;
		GameState.nextScene = sceneId;
	}

	public static void redrawIfRequested() {
		// Draws sprite 259 in 36 rows 16 px apart, from y 0 to 560 on layer 5, then clears the
		// flag, so each request repaints once.
		if (GameState.redrawRequested) {
			for (int idx = 0; idx < 36; idx++) {
				Services.sprites.draw(259, 160, idx * 16, 5);
			}
			GameState.redrawRequested = false;
		}
	}

	/** Hit-test a released touch against a sprite area. */
	public static boolean isTapAt(int i) {
		boolean pressed = false;
		for (int touch = 0; touch < PendingCells.upCount(); touch++) {
			if (PendingCells.isUp(touch)) {
				if (SpriteRenderer.hitTest(PendingCells.getUpX(touch), PendingCells.getUpY(touch), 19, 6, i)) {
					pressed = true;
					break;
				}
			}
		}
		return pressed;
	}

	// --- Swipe gesture (horizontal) ---
	public static void resetSwipe() {
		// Also clears the fling value that getSmoothedDelta would otherwise keep decaying.
		lastY = 0;
		lastX = 0;
		downY = 0;
		downX = 0;
		hasDelta = false;
		deltaX = 0;
		sampleCount = 0;
		smoothedDelta = 0;
		dragValid = false;
	}

	public static boolean updateDrag() {
		// This method follows the touch's y coordinate (getDownY, getMoveY) and updateDragY
		// follows x; both write the same deltaX, hasDelta, dragAccum, dragValid and sample fields.
		deltaX = 0;
		for (int touch = 0; touch < PendingCells.downCount(); touch++) {
			// A press restarts the gesture: the anchor, samples, accumulated movement and momentum
			// are cleared, and the press counts as a tap until it passes 12 px.
			if (PendingCells.isDown(touch)) {
				lastX = PendingCells.getDownY(touch);
				hasDelta = true;
				downX = lastX;
				sampleCount = 0;
				smoothedDelta = 0;
				dragAccum = 0;
				dragValid = true;
			}
		}
		for (int touch = 0; touch < PendingCells.moveCount(); touch++) {
			if (PendingCells.isMoved(touch)) {
				lastX = PendingCells.getMoveY(touch);
				hasDelta = true;
				// Positive when the coordinate decreases; e.g. anchor 300 and a move to 290 gives
				// deltaX 10.
				deltaX = downX - lastX;
				dragAccum += deltaX;
				if (Math.abs(dragAccum) > 12) {
					dragValid = false;
				}
			}
		}
		// check if ended
		for (int touch = 0; touch < PendingCells.upCount(); touch++) {
			// A tap release leaves no momentum, while a drag takes the average of the recorded
			// samples as its fling speed.
			if (PendingCells.isUp(touch)) {
				// finished
				if (dragValid) {
					smoothedDelta = 0;
				} else {
					computeAverage();
				}
				hasDelta = false;
				break;
			}
		}
		// Moving the anchor makes the next deltaX the change since this frame rather than the
		// distance from the press.
		downX = lastX;
		return hasDelta;
	}

	public static boolean updateDragY() {
		deltaX = 0;
		for (int touch = 0; touch < PendingCells.downCount(); touch++) {
			if (PendingCells.isDown(touch)) {
				lastY = PendingCells.getDownX(touch);
				hasDelta = true;
				downY = lastY;
				sampleCount = 0;
				smoothedDelta = 0;
				dragAccum = 0;
				dragValid = true;
			}
		}
		for (int touch = 0; touch < PendingCells.moveCount(); touch++) {
			if (PendingCells.isMoved(touch)) {
				lastY = PendingCells.getMoveX(touch);
				hasDelta = true;
				deltaX = downY - lastY;
				dragAccum += deltaX;
				if (Math.abs(dragAccum) > 12) {
					dragValid = false;
				}
			}
		}
		int touch = 0;
		while (touch < PendingCells.upCount()) {
			if (PendingCells.isUp(touch)) {
				// ended
				if (dragValid) {
					smoothedDelta = 0;
				} else {
					computeAverage();
				}
				hasDelta = false;
				break;
			} else {
				touch++;
			}
		}
		downY = lastY;
		return hasDelta;
	}

	private static void computeAverage() {
		int sum = 0;
		// Integer division truncates before the result becomes a double, so samples 3, 4, 4
		// average to 3.
		for (int idx = 0; idx < sampleCount; idx++) {
			sum += samples[idx];
		}
		if (sampleCount == 0 || sum == 0) {
			smoothedDelta = 0;
		} else {
			double nd2 = sum / sampleCount;
			double nd3 = 1.0 * nd2;
			smoothedDelta = (int) nd3;
		}
	}

	public static int getSmoothedDelta() {
		// Reads the deltaX left by the last updateDrag or updateDragY call; the samples stored
		// here are what those methods average on release.
		int rawDelta = 0;
		if (hasDelta) {
			rawDelta = deltaX;
			// When the window is full, the oldest sample shifts out and the new one goes into slot
			// 9.
			if (sampleCount < 10) {
				samples[sampleCount++] = rawDelta;
			} else {
				for (int idx = 0; idx < 9; idx++) {
					samples[idx] = samples[idx + 1];
				}
				sampleCount = 9;
				samples[sampleCount] = rawDelta;
				sampleCount++;
			}
			// Moves within the 12 px tap limit return 0.
			if (dragValid) {
				rawDelta = 0;
			} else {
				rawDelta = deltaX;
			}
		} else {
			// After release the fling steps 1 toward zero each time 8 scaled ticks pass; e.g. a
			// fling of 5 reaches 0 after five steps, about 40 ticks.
			sampleTimer += (int) scale;
			if (sampleTimer >= 8) {
				sampleTimer = 0;
				smoothedDelta += clampStep(smoothedDelta, 0, 1.0);
			}
			rawDelta = smoothedDelta;
		}
		return rawDelta;
	}

	public static boolean isDragging() {
		return hasDelta;
	}

	public static boolean anyDragActive() {
		// dragValid is not cleared on release, so this is true on a release frame whose press
		// stayed within 12 px.
		boolean pressed = false;
		for (int touch = 0; touch < PendingCells.upCount(); touch++) {
			if (PendingCells.isUp(touch) && dragValid) {
				pressed = true;
				break;
			}
		}
		return pressed;
	}

	// --- Screen shake ---
	public static void tickShake() {
		// Offsets are zeroed on every call and set only on frames where shakeTimer passes 3.
		GameState.offsetX = 0;
		GameState.offsetY = 0;
		if (GameState.shakeTime <= 0) return;
		GameState.shakeTimer += (int) (1.0F * scale);
		if (GameState.shakeTimer <= 3) return;
		GameState.shakeTimer = 0;
		// e.g. from 15 it becomes 14, and 14 % 4 = 2 picks direction (1, 1), an offset of (2, 2).
		GameState.shakeTime -= (int) (1.0F * scale);
		if (GameState.shakeTime < 0) {
			GameState.shakeTime = 0;
		}
		GameState.offsetX = 2 * dirX[GameState.shakeTime % 4];
		GameState.offsetY = 2 * dirY[GameState.shakeTime % 4];
	}

	public static void startShake() {
		// A shake with 10 or more ticks left is not extended by repeated triggers.
		if (GameState.shakeTime < 10) {
			GameState.shakeTime = 15;
		}
	}

	// --- Random ---
	public static int randomBelow(int bound) {
		// Non-positive bounds return 0 without reaching nextInt, which rejects them; otherwise the
		// result lies in 0 to bound - 1.
		if (bound <= 0) {
			return 0;
		}
		int nRand = RandomSource.random.nextInt(bound * 2);
		return nRand % bound;
	}
}
