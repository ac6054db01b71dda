/*
 * Measures wall-clock time from restartTimer and, once 30 whole minutes have passed, switches to
 * phase 13 a single time. It does this only if the rating choice is neither 1 nor 3. It also draws
 * the menu panel and registers its three buttons.
 */
package com.game.JewelsStar.screen;

import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.dalretec.core.Services;

/**
 * 会话定时器 - 管理游戏会话计时和超时警告
 */
public final class SessionTimer {

	private static long startTime;
	private static boolean warningShown;

	/**
	 * 重置定时器
	 */
	public static void restartTimer()
	{
		startTime = System.currentTimeMillis();
		warningShown = false;
	}
	
	/**
	 * 检查是否超时（超过30分钟）
	 * @return 是否超时
	 */
	public static boolean checkTimeout()
	{
		boolean timeout;
		long elapsedMs;
		
		timeout = false;
		
		// Once the player has rated (1) or said never (3), the rating prompt is not shown again.
		if (!warningShown && GameProgress.ratingChoice != 1 && GameProgress.ratingChoice != 3)
		{
			elapsedMs = System.currentTimeMillis() - startTime;
			// Integer division gives whole minutes. Example: 29 min 59 s gives 29, so the timeout
			// only triggers from the 30th minute on.
			if (elapsedMs / 60000L >= 30L)
			{
				// This flag stays set until restartTimer runs, so phase 13 is entered at most once
				// per timer start.
				warningShown = true;
				GameHelper.setPhase(13);
				timeout = true;
			}
		}
		return timeout;
	}
	
	/**
	 * 显示菜单按钮
	 */
	public static void showMenuButtons()
	{
		GameState.menuVisible = true;
		Services.sprites.draw(481, 160, 232, 6);
		// The three buttons sit in one row at y 298, at x 64, 160 and 256.
		ButtonDrawer.addButton(201, -1, 482, 64, 298, 6, true);
		ButtonDrawer.addButton(202, -1, 482, 160, 298, 6, true);
		ButtonDrawer.addButton(203, -1, 482, 256, 298, 6, true);
	}
}
