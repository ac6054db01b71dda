/*
 * GameHelper.setPhase(10) calls init, which copies the scores into static fields and writes
 * records to GameProgress once, before any animation runs. updateAndDraw is then called each
 * frame. Mode 1 steps through its own phases: the panels slide in, the time and chain scores drain
 * into the total, star effects spawn, and the buttons rise. Mode 2 slides continuously with no
 * phases. Mode 3 slides in and then jumps straight to the button rise. Every mode requests a
 * redraw each frame and positions its sprites relative to slideX.
 */
package com.game.JewelsStar.screen;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.board.GemBoard;
import com.game.JewelsStar.levels.DeflateTables;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.dalretec.core.Services;

/**
 * Result screen with three modes picked by GameState.mode: 1 is a level result with score
 * count-up and stars, 2 is a stats panel, 3 is a top-ten score list. State is static, so init must
 * run before updateAndDraw.
 */
public final class ResultScreen {
	/**
	 * Local animation step (1 slide, 2 count-up, 3 stars, 4 buttons), separate from
	 * GameState.phase.
	 */
	private static int phase;
	/**
	 * Panel x that slides from -80 to 160; some elements use 320 - slideX so they enter from the
	 * opposite side.
	 */
	private static int slideX;
	/**
	 * Button offset that falls from 100 to 0 during phase 4.
	 */
	private static int buttonY;
	private static boolean buttonsShown = false;
	/**
	 * Ticks within the current phase; setPhase zeroes it.
	 */
	private static int phaseTimer = 0;
	private static int tickCounter = 0;
	private static int baseScore;
	private static int timeScore;
	private static int chainScore;
	private static int totalScore;
	private static int combinedScore;
	private static int starCount;
	/**
	 * Star effects spawned so far, also the index into lanes.
	 */
	private static int itemIndex;
	private static int comboCount;
	private static int rank;

	/**
	 * starCount is clamped to 3, which keeps itemIndex inside this array.
	 */
	private static final int[] lanes = {80, 160, 240};

	private static void setPhase(int p) {
		phaseTimer = 0;
		phase = p;
	}

	public static void init() {
		switch (GameState.mode) {
			case 1:
				itemIndex = 0;
				setPhase(1);
				slideX = -80;
				buttonY = 100;
				buttonsShown = false;
				baseScore = GameState.bestScore;
				timeScore = (int)(TimerHud.getProgress() * 100000);
				// The bonus is folded into the score and cleared so it is counted only once.
				GameState.score += GameState.bonusScore;
				GameState.bonusScore = 0;
				chainScore = GameState.score;
				totalScore = 0;
				combinedScore = timeScore + chainScore;
				// e.g. 70000 in the default mode gives 2 stars; below the threshold the clamp
				// still gives 1.
				switch (GameState.selectedMode) {
					case 2:
						starCount = combinedScore / 28500;
						break;
					case 3:
						starCount = combinedScore / 25500;
						break;
					case 4:
						starCount = combinedScore / 24000;
						break;
					default:
						starCount = combinedScore / 31500;
						break;
				}
				if (starCount > 3) starCount = 3;
				if (starCount <= 0) starCount = 1;
				GameProgress.recordLevelResult(GameState.level, combinedScore, starCount);
				GameProgress.saveProgress();
				break;
			case 2:
				// Mode 2 uses no phases or button rise, so only slideX is reset.
				slideX = -80;
				baseScore = GameProgress.maxScore;
				chainScore = GameState.bonusScore;
				comboCount = GameProgress.maxCombo;
				rank = GemBoard.getScore();
				GameProgress.updateMaxScores(chainScore, rank);
				GameProgress.saveProgress();
				break;
			case 3:
				setPhase(1);
				slideX = -80;
				buttonY = 100;
				buttonsShown = false;
				baseScore = GameState.bestScore;
				chainScore = GameState.score;
				// chainScore is kept so the matching row in the list can blink.
				GameProgress.addTopScore(chainScore);
				GameProgress.saveProgress();
				break;
		}
	}

	public static void updateAndDraw() {
		switch (GameState.mode) {
			case 1: {
				GameHelper.requestRedraw();
				switch (phase) {
					case 1:
						// 16 px per tick takes 15 ticks from -80 at scale 1; the == 160 test works
						// because clampStep lands exactly on the target.
						slideX = (int)(slideX + GameHelper.clampStep(slideX, 160, GameHelper.scaleInt(16)));
						if (slideX == 160) {
							setPhase(2);
						}
						break;
					case 2:
						if (phaseTimer < 64) {
							phaseTimer += GameHelper.scaleInt(1);
							break;
						}
						// Score accumulation
						int incX;
						incX = GameHelper.scoreToPixels(timeScore);
						// Each step is clamped to what remains, so the counters reach exactly 0
						// and never go negative.
						if (incX > timeScore) incX = timeScore;
						totalScore += incX;
						timeScore -= incX;

						incX = GameHelper.scoreToPixels(chainScore);
						if (incX > chainScore) incX = chainScore;
						totalScore += incX;
						chainScore -= incX;

						// If touch, instantly finish
						if (PendingCells.downCount() != 0) {
							totalScore += timeScore;
							timeScore = 0;
							totalScore += chainScore;
							chainScore = 0;
						}

						if (timeScore != 0 || chainScore != 0) {
							// The tick sound is queued once every four ticks while either counter
							// still drains.
							tickCounter += GameHelper.scaleInt(1);
							if (tickCounter > 3) {
								tickCounter = 0;
								SoundPlayer.queueSound(7);
							}
						}
						// After both counters empty, there is a further 48-tick pause before the
						// stars appear; phaseTimer carries on from the 64 of the first wait.
						if (timeScore == 0 && chainScore == 0) {
							if (phaseTimer < 64 + 48) {
								phaseTimer += GameHelper.scaleInt(1);
							} else {
								setPhase(3);
							}
						}
						break;
					case 3:
						// Each time phaseTimer passes 32, one star spawns at lanes[itemIndex], y
						// 310.
						if (itemIndex < starCount) {
							phaseTimer += GameHelper.scaleInt(1);
							if (phaseTimer > 32) {
								phaseTimer = 0;
								GameEngine.gameFlow.spawnEffect(56, 0, 0, lanes[itemIndex], 310);
								itemIndex++;
							}
						} else if (phaseTimer < 64) {
							phaseTimer += GameHelper.scaleInt(1);
							break;
						} else {
							setPhase(4);
						}
						break;
					case 4:
						// At 8 px per tick, the 100 px rise takes 13 ticks at scale 1.
						buttonY = (int)(buttonY + GameHelper.clampStep(buttonY, 0, GameHelper.scaleInt(8)));
						if (buttonY == 0) buttonsShown = true;
						ButtonDrawer.drawButton(105, 372, 23, 160, buttonY + 375, 6, buttonsShown);
						ButtonDrawer.drawButton(102, 373, 23, 80, buttonY + 430, 6, buttonsShown);
						ButtonDrawer.drawButton(6, 374, 23, 240, buttonY + 430, 6, buttonsShown);
						break;
				}
				// 星星背板
				Services.sprites.draw(375, slideX - 80, 310, 6);
				Services.sprites.draw(375, slideX + 0, 310, 6);
				Services.sprites.draw(375, slideX + 80, 310, 6);
				// 星星条
				Services.sprites.draw(371, 320 - slideX, 80, 6);
				// 黄色分数条背板
				Services.sprites.draw(378, slideX - 60, 145, 6);
				Services.sprites.draw(379, slideX - 60, 180, 6);
				Services.sprites.draw(380, slideX - 60, 215, 6);
				Services.sprites.draw(377, slideX - 60, 250, 6);
				// 四条分数值
				GameHelper.drawNumber(baseScore, slideX + 20, 145, 12, 1, 1, DeflateTables.digits4, 6);
				GameHelper.drawNumber(timeScore, slideX + 20, 180, 12, 1, 1, DeflateTables.digits4, 6);
				GameHelper.drawNumber(chainScore, slideX + 20, 215, 12, 1, 1, DeflateTables.digits4, 6);
				GameHelper.drawNumber(totalScore, slideX + 30, 250, 16, 1, 1, DeflateTables.digits11, 6);
				break;
			}
			case 2: {
				GameHelper.requestRedraw();
				Services.sprites.draw(385, 160, 80, 6);
				// This mode never stops sliding, and its buttons are passed true from the first
				// frame.
				slideX = (int)(slideX + GameHelper.clampStep(slideX, 160, GameHelper.scaleInt(16)));
				buttonsShown = true;
				Services.sprites.draw(381, slideX - 70, 144, 6);
				Services.sprites.draw(382, slideX - 70, 176, 6);
				Services.sprites.draw(383, slideX - 70, 208, 6);
				Services.sprites.draw(377, slideX - 70, 290, 6);
				// Values enter from the right to x 200 while their labels enter from the left.
				GameHelper.drawNumber(baseScore, 320 - slideX + 40, 144, 12, 1, 5, DeflateTables.digits4, 6);
				int nEndX = GameHelper.drawNumber(comboCount, 320 - slideX + 40, 176, 12, 1, 5, DeflateTables.digits4, 6);
				int rankEndX = GameHelper.drawNumber(rank, 320 - slideX + 40, 208, 12, 1, 5, DeflateTables.digits3, 6);
				GameHelper.drawNumber(chainScore, 320 - slideX + 50, 290, 16, 1, 5, DeflateTables.digits11, 6);
				// Suffix sprites sit 14 px right of the units digit returned by drawNumber.
				Services.sprites.draw(641, nEndX + 14, 176, 6);
				Services.sprites.draw(640, rankEndX + 14, 208, 6);
				Services.sprites.draw(384, slideX - 70, 240, 6);
				TimerHud.drawClock(TimerHud.getElapsedMs(), 320 - slideX + 30, 240, 6);
				ButtonDrawer.drawButton(6, 374, 23, 80, 380, 6, buttonsShown);
				ButtonDrawer.drawButton(102, 373, 23, 240, 380, 6, buttonsShown);
				break;
			}
			case 3: {
				GameHelper.requestRedraw();
				Services.sprites.draw(653, 160, 80, 6);
				switch (phase) {
					case 1:
						slideX = (int)(slideX + GameHelper.clampStep(slideX, 160, GameHelper.scaleInt(16)));
						if (slideX == 160) {
							// Phases 2 and 3 are skipped.
							setPhase(4);
						}
						break;
					case 4:
						buttonY = (int)(buttonY + GameHelper.clampStep(buttonY, 0, GameHelper.scaleInt(8)));
						if (buttonY == 0) buttonsShown = true;
						ButtonDrawer.drawButton(102, 373, 23, 240, buttonY + 420, 6, buttonsShown);
						ButtonDrawer.drawButton(6, 374, 23, 80, buttonY + 420, 6, buttonsShown);
						break;
				}
				// Top 10 scores
				for (int slot = 0; slot < 10; slot++) {
					// Rows equal to the player's score draw only while frameCount % 32 is under 8,
					// so every matching row blinks.
					if (GameProgress.topScores[slot] != chainScore || (GameState.frameCount % 32) < 8) {
						Services.sprites.draw(664, slideX - 100, slot * 20 + 140, 6);
						GameHelper.drawNumber(slot + 1, slideX - 80, slot * 20 + 140, 12, 1, 1, DeflateTables.digits12, 6);
						GameHelper.drawNumber(GameProgress.topScores[slot], slideX + 40, slot * 20 + 140, 12, 1, 1, DeflateTables.digits4, 6);
					}
				}
				// Your score
				Services.sprites.draw(377, slideX - 60, 360, 6);
				GameHelper.drawNumber(chainScore, slideX + 30, 360, 16, 1, 1, DeflateTables.digits11, 6);
				break;
			}
		}
	}
}
