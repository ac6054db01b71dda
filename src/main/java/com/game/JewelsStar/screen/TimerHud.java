/*
 * Runs the level's timer and the HUD bar. Modes 1 and 2 count down limitMs against the wall clock
 * measured from startStamp. Moving startStamp later adds time, which is how pauses and bonus
 * seconds are applied. Mode 3 instead compares score gained since the level began with a goal.
 * resetForLevel sets the limit and start values. drawHud, called each frame, then updates and
 * draws. When the countdown hits zero in phase 6, it arms the board bomb. In mode 3, reaching the
 * goal sends event 62.
 */
package com.game.JewelsStar.screen;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.GemBoard;
import com.game.JewelsStar.levels.DeflateTables;
import com.game.JewelsStar.levels.GameState;
import com.dalretec.core.Services;

/**
 * 计时器 HUD - 管理游戏赛程的计时和进度显示
 */
public final class TimerHud {

	/**
	 * This is the wall-clock time the countdown is measured from. Remaining time is limitMs minus
	 * (now minus startStamp).
	 */
	private static long startStamp;
	private static long currentTime;
	private static long pausedSpan;
	private static long remainingMs;
	private static long elapsedMs;
	private static long lastUpdate;
	/**
	 * Bonus milliseconds not yet applied. reduceBonus moves them into startStamp a step at a time.
	 */
	private static long bonusMs;
	private static long limitMs;
	private static long flashCount;
	private static boolean paused;
	/**
	 * flashTimer and blinkTimer count the frames left to draw sprites 290 and 265 over the bar.
	 */
	private static int flashTimer;
	private static int blinkTimer;
	private static float progress;
	
	private static int startValue;
	private static int goalValue;
	private static int displayValue;
	private static int targetValue;
	
	private static float[] levelMultipliers;
	
	static {
		TimerHud.levelMultipliers = new float[] { 2.0f, 1.9f, 1.8f, 1.7f, 1.6f, 1.5f, 1.4f, 1.3f, 1.3f, 1.3f, 1.3f };
	}
	
	/**
	 * 重置进度（新关卡开始时调用）
	 */
	public static void resetForLevel()
	{
		flashTimer = 0;
		blinkTimer = 0;
		flashCount = 0;
		elapsedMs = 0;
		
		switch (GameState.mode)
		{
			case 1:
				switch (GameState.selectedMode)
				{
					case 1:
						// Example: level 10 with selectedMode 1 gives 300000 − 8000 = 292000 ms.
						limitMs = 300000 - GameState.level * 800;
						break;
					case 2:
						limitMs = 270000 - GameState.level * 700;
						break;
					case 3:
						limitMs = 240000 - GameState.level * 600;
						break;
					case 4:
						limitMs = 240000 - GameState.level * 600;
						break;
				}
				resetTimers();
				break;
			case 2:
				limitMs = 120000;
				resetTimers();
				break;
			case 3:
			{
				float multiplier;
				// Levels 10 and above use the last multiplier, 1.3. Example: level 2 with score
				// 3000 gives a goal of 1.8 × 3000 = 5400. A score of 2000 would give 3600, which
				// the next check raises to 5000. Mode 3 does not call resetTimers.
				multiplier = levelMultipliers[10];
				
				if (GameState.level < 10)
				{
					multiplier = levelMultipliers[GameState.level];
				}
				
				startValue = GameState.score;
				goalValue = (int)(multiplier * startValue);
				
				if (goalValue < 5000)
				{
					goalValue = 5000;
				}
				displayValue = 0;
				targetValue = 0;
				break;
			}
		}
	}
	
	/**
	 * 绘制进度条
	 */
	private static void drawProgressBar(float progressRatio) {
		int barWidth;
		int segment1;
		int segment2;
		int segment3;
		
		// The full bar is 235 px wide. Example: a ratio of 0.5 gives 117, drawn as 8 + 101 + 8.
		barWidth = (int)(235.0f * progressRatio);
		
		if (barWidth >= 16)
		{
			segment1 = 8;
			segment2 = barWidth - 16;
			segment3 = 8;
		}
		else
		{
			// Below 16 px the bar has no middle piece, and its width is split between the two
			// ends. Example: 11 becomes 5 and 6.
			segment1 = barWidth / 2;
			segment2 = 0;
			segment3 = barWidth - segment1;
		}
		
		GameHelper.drawTileRow(segment1, 70, 458, DeflateTables.barLeft);
		GameHelper.drawTileRow(segment2, segment1 + 70, 458, DeflateTables.barMiddle);
		GameHelper.drawTileRow(segment3, segment1 + 70 + segment2, 458, DeflateTables.barRight);
	}
	
	/**
	 * 添加奖励时间
	 */
	public static void addBonusSeconds(int seconds)	{
		bonusMs = bonusMs + seconds * 1000;
		// In mode 1 the bonus is only stored, and reduceBonus applies it over later frames. In
		// mode 2 the limit is rebuilt at once as remaining time plus the bonus, with at least
		// 120000. Example: 60000 ms remaining and a bonus of 30000 give a limit of 120000, and
		// startStamp becomes now − 60000. The remaining 60000 ms is then shown at progress 0.5.
		// bonusMs is left in place.
		if (GameState.mode == 2)
		{
			currentTime = System.currentTimeMillis();
			lastUpdate = currentTime;
			pausedSpan = limitMs - (currentTime - startStamp);
			limitMs = limitMs + (startStamp + bonusMs - currentTime);
			if (limitMs < 120000L)
			{
				limitMs = 120000L;
			}
			startStamp = currentTime - 120000L + pausedSpan;
		}
	}
	
	/**
	 * 发送事件到指定位置
	 */
	public static void sendEventAt(int x, int y, int data)	{
		// The floating value appears only in mode 3.
		if (GameState.mode == 3)
		{
			GameEngine.gameFlow.spawnEffect(59, data, 0, x, y);
		}
	}
	
	/**
	 * 绘制时钟
	 */
	public static void drawClock(long timeMs, int x, int y, int data)	{
		int minutes;
		int seconds;
		
		// Example: 125000 ms gives 2 minutes and 5 seconds, drawn as 02, then sprite 645, then 05.
		// Only the last two digits of the minutes are shown.
		minutes = (int)(timeMs / 60000L);
		seconds = (int)((timeMs - 60000 * minutes) / 1000L);
		
		Services.sprites.draw(DeflateTables.digits10[minutes / 10 % 10], x + 0, y, data);
		Services.sprites.draw(DeflateTables.digits10[minutes % 10], x + 10, y, data);
		Services.sprites.draw(645, x + 17, y, data);
		Services.sprites.draw(DeflateTables.digits10[seconds / 10 % 10], x + 22, y, data);
		Services.sprites.draw(DeflateTables.digits10[seconds % 10], x + 32, y, data);
	}
	
	/**
	 * 绘制 HUD 主函数
	 */
	public static void drawHud()
	{
		int segment1;
		int segment2;
		int segment3;
		int barWidth;
		
		switch (GameState.mode)
		{
			case 1:
				if (GameState.phase == 10)
				{
					// In mode 1 during phase 10, nothing is drawn. The overlays and the paused
					// reset at the end are skipped as well.
					return;
				}
				reduceBonus();
				updateProgress();
				Services.sprites.draw(289, 30, 458, 5);
				Services.sprites.draw(264, 70, 458, 5);
				drawProgressBar(progress);
				
				if (GameState.phase == 6 && isNearDeadline())
				{
					if (GameState.frameCount % 16 > 8)
					{
						flashTimer = 1;
					}
					updateFlash();
				}
				break;
			case 2:
				// In mode 2 during phase 10, the clock and bar are still drawn, but time is not
				// updated.
				if (GameState.phase != 10)
				{
					reduceBonus();
					updateProgress();
				}
				
				drawClock(remainingMs, 15, 470, 4);
				
				// The clock bar is 227 px wide, with 10-px ends. Below 20 px it is split into two
				// halves.
				barWidth = (int)(227.0f * progress);
				
				if (barWidth >= 20)
				{
					segment1 = 10;
					segment2 = barWidth - 20;
					segment3 = 10;
				}
				else
				{
					segment1 = barWidth / 2;
					segment2 = 0;
					segment3 = barWidth - segment1;
				}
				
				GameHelper.drawTileRow(segment1, 73, 460, DeflateTables.clockBarLeft);
				GameHelper.drawTileRow(segment2, segment1 + 73, 460, DeflateTables.clockBarMiddle);
				GameHelper.drawTileRow(segment3, segment1 + 73 + segment2, 460, DeflateTables.clockBarRight);
				
				if (GameState.phase == 6 && isNearDeadline())
				{
					if (GameState.frameCount % 16 > 8)
					{
						Services.sprites.draw(511, 160, 490, 5);
					}
					updateFlash();
				}
				break;
			case 3:
				Services.sprites.draw(652, 35, 464, 5);
				Services.sprites.draw(264, 70, 458, 5);
				
				// displayValue moves toward targetValue by whatever GameHelper.scaleInt returns
				// for the gap. Example: with start 3000 and goal 5400, 2400 points are needed, so
				// a displayValue of 1200 draws at 0.5.
				displayValue += GameHelper.scoreToPixels(targetValue - displayValue);
				progress = (float)displayValue / (goalValue - startValue);
				
				if (progress < 0.0f)
				{
					progress = 0.0f;
				}
				
				if (progress > 1.0f)
				{
					progress = 1.0f;
				}
				
				// Board.markChanged is called first. While Board.changed stays set, the goal event
				// is not sent again on later frames.
				if (!Board.changed && !paused && progress == 1.0f && GameState.phase == 6)
				{
					Board.markChanged();
					GameEngine.gameFlow.sendEvent(62);
				}
				
				drawProgressBar(progress);
				break;
		}
		
		if (flashTimer != 0)
		{
			flashTimer--;
			Services.sprites.draw(290, 70, 458, 5);
		}
		
		if (blinkTimer != 0)
		{
			blinkTimer--;
			Services.sprites.draw(265, 70, 458, 5);
		}
		
		// paused is cleared every frame, so pauseTimer must be called on each frame the timer is
		// to stay held.
		paused = false;
	}
	
	/**
	 * 添加积分
	 */
	public static void addPendingPoints(int amount)	{
		// Points build up in targetValue. The mode 3 bar eases toward them over later drawHud
		// calls.
		targetValue = targetValue + amount;
		blinkTimer = 1;
	}
	
	/**
	 * 获取已消耗时间
	 * @return 已消耗时间（毫秒）
	 */
	public static long getElapsedMs()
	{
		return elapsedMs;
	}
	
	/**
	 * 暂停计时器
	 */
	public static void pauseTimer()
	{
		paused = true;
	}
	
	/**
	 * 应用计时惩罚
	 */
	public static void applyTickPenalty()
	{
		// This adds one thirty-sixth of the limit as bonus. Example: a limit of 120000 adds 3333
		// ms.
		bonusMs = bonusMs + limitMs / 12 / 3;
	}
	
	/**
	 * 获取进度
	 * @return 进度值 0-1
	 */
	public static float getProgress()
	{
		return progress;
	}
	
	/**
	 * 恢复计时器
	 */
	public static void resumeTimer()
	{
		// Setting paused first makes accumulateTime shift startStamp by the time since the last
		// update. The gap is then left out of both the countdown and elapsedMs.
		paused = true;
		currentTime = System.currentTimeMillis();
		accumulateTime();
		paused = false;
	}
	
	/**
	 * 重置计时器
	 */
	private static void resetTimers()
	{
		bonusMs = 0;
		startStamp = System.currentTimeMillis();
		lastUpdate = System.currentTimeMillis();
	}
	
	/**
	 * 更新进度
	 */
	private static void updateProgress()
	{
		currentTime = System.currentTimeMillis();
		accumulateTime();
		pausedSpan = currentTime - startStamp;
		remainingMs = limitMs - pausedSpan;
		// Example: a limit of 120000 with 30000 ms passed gives 90000 ms remaining and progress
		// 0.75.
		progress = (float)remainingMs / limitMs;
		
		if (progress < 0.0f)
		{
			// When time runs out, the bonus is dropped and startStamp is set so that exactly
			// limitMs has passed. Remaining time then stays at zero instead of going negative.
			progress = 0.0f;
			remainingMs = 0;
			bonusMs = 0;
			startStamp = System.currentTimeMillis() - limitMs;
			lastUpdate = System.currentTimeMillis();
		}
		
		// Progress can pass 1 when bonus steps push startStamp past now. The timers are then
		// restarted from full time, and any pending bonus is dropped.
		if (progress > 1.0f)
		{
			progress = 1.0f;
			resetTimers();
		}
		
		if (progress == 0.0f && !paused && GameState.phase == 6)
		{
			// In mode 2 the bomb is not armed while GemBoard is still settling. The check repeats
			// on later frames.
			if (GameState.mode != 2 || !GemBoard.isSettling())
			{
				Board.setBombArmed(true);
			}
		}
	}
	
	/**
	 * 累加时间
	 */
	private static void accumulateTime()
	{
		// When not paused, the span adds to elapsedMs. When paused, startStamp moves by the same
		// span, so the remaining time stays frozen.
		if (!paused)
		{
			elapsedMs += currentTime - lastUpdate;
			lastUpdate = currentTime;
			return;
		}
		startStamp += currentTime - lastUpdate;
		lastUpdate = currentTime;
	}
	
	/**
	 * 减少奖励时间
	 */
	private static void reduceBonus()
	{
		// Bonus is applied only in phase 6. Each frame moves one step from bonusMs into
		// startStamp: scaleInt(5000) in mode 1 and scaleInt(333) in mode 2.
		if (GameState.phase == 6 && bonusMs != 0)
		{
			switch (GameState.mode)
			{
				case 1:
					bonusMs = bonusMs - GameHelper.scaleInt(5000);
					startStamp = startStamp + GameHelper.scaleInt(5000);
					if (GameState.frameCount % 16 > 8)
					{
						blinkTimer = 1;
					}
					break;
				case 2:
					bonusMs = bonusMs - GameHelper.scaleInt(333);
					startStamp = startStamp + GameHelper.scaleInt(333);
					break;
			}
			
			if (bonusMs < 0)
			{
				bonusMs = 0;
			}
		}
	}
	
	/**
	 * 检查是否接近期限
	 * @return 是否接近期限
	 */
	private static boolean isNearDeadline()
	{
		int seconds;
		boolean nearDeadline;
		nearDeadline = false;
		
		// This returns true only when no bonus is pending and the whole seconds left are 26 to 29,
		// or under 10. Example: 27500 ms gives 27, so true; 25900 ms gives 25, so false.
		if (bonusMs == 0)
		{
			seconds = (int)(remainingMs / 1000);
			if (seconds < 30 && seconds > 25 || seconds < 10)
			{
				nearDeadline = true;
			}
		}
		return nearDeadline;
	}
	
	/**
	 * 更新闪烁
	 */
	private static void updateFlash()
	{
		// The counter advances by scaleInt(1) per call. Once it goes past 24, it resets and queues
		// sound 13. This happens only while at least 10 seconds remain.
		if ((int)(remainingMs / 1000) >= 10)
		{
			flashCount = flashCount + GameHelper.scaleInt(1);
			if (flashCount > 24)
			{
				flashCount = 0;
				SoundPlayer.queueSound(13);
			}
		}
	}
}
