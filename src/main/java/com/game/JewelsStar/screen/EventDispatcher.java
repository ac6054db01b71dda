/*
 * Turns the events queued in GameEngine.gameFlow into feedback: each event whose type is 40 is
 * matched on its code and may queue a sound, start an animation on EffectRegistry.animators[0], or
 * change game state. The state changes are bonus score, saved session progress, the game phase and
 * extra timer seconds. Sounds are only flagged here, and SoundPlayer.flushSounds plays them later.
 * When the loop ends, the whole event list is cleared, so each event is handled in one pass only.
 */
package com.game.JewelsStar.screen;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.GameEvent;
import com.game.JewelsStar.effect.EffectRegistry;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;

/**
 * 事件调度器 - 处理游戏事件并播放音效/动画
 */
public final class EventDispatcher {

	/**
	 * 获取并处理事件，生成音效和动画
	 */
	public static void dispatchEvents()
	{
		int count;
		// The count is read again after each event. If events are added while the list is being
		// handled, they are reached in the same pass.
		count = GameEngine.gameFlow.eventCount();

		int i;
		i = 0;
		while (i < count)
		{
			GameEvent event;
			int eventId;
			int data1;
			int data2;
			long eventData;
			int x, y;
			
			event = GameEngine.gameFlow.eventAt(i);
			eventId = event.getType();
			data1 = event.getCode();
			data2 = event.getValue();
			eventData = event.getData();
			x = event.getX();
			y = event.getY();
			
			// Only type 40 is handled. Events of any other type are skipped but are still removed
			// by clearEvents below.
			switch (eventId)
			{
				case 40:
					switch (data1)
					{
						case 44:
							SoundPlayer.queueSound(16);
							GameHelper.startShake();
							EffectRegistry.animators[0].start(1, x, y, 0, 0);
							break;
						case 45:
							SoundPlayer.queueSound(6);
							EffectRegistry.animators[0].start(2, x, y, 0, 0);
							break;
						case 46:
							SoundPlayer.queueSound(5);
							// The long data is cast to int, so only its low 32 bits reach the
							// animator.
							EffectRegistry.animators[0].start(3, x, y, data2, (int)eventData);
							break;
						case 47:
							SoundPlayer.queueSound(5);
							EffectRegistry.animators[0].start(4, x, y, data2, (int)eventData);
							break;
						case 48:
							SoundPlayer.queueSound(6);
							EffectRegistry.animators[0].start(5, x, y, 0, 0);
							break;
						case 49:
							EffectRegistry.animators[0].start(6, x, y, data2, (int)eventData);
							break;
						case 50:
							EffectRegistry.animators[0].start(7, x, y, data2, (int)eventData);
							break;
						case 51:
							// Bonus score is only counted while the phase is 6.
							// TimerHud.sendEventAt adds its floating effect only in mode 3.
							if (GameState.phase == 6)
							{
								GameState.bonusScore += data2;
								TimerHud.sendEventAt(x, y, data2);
								EffectRegistry.animators[0].start(8, x, y, data2, 0);
							}
							break;
						case 52:
							SoundPlayer.queueSound(9);
							// The animation is placed at a fixed screen point, 160,240. The
							// event's x and y go in as the extra arguments.
							EffectRegistry.animators[0].start(9, 160, 240, x, y);
							break;
						case 53:
							SoundPlayer.queueSound(15);
							EffectRegistry.animators[0].start(10, x, y, 0, 0);
							break;
						case 54:
							SoundPlayer.queueSound(12);
							GameProgress.resetSession();
							EffectRegistry.animators[0].start(13, 160, 240, x, y);
							break;
						case 55:
							GameHelper.setPhase(2);
							break;
						case 56:
							EffectRegistry.animators[0].start(14, x, y, 0, 0);
							break;
						case 57:
							EffectRegistry.animators[0].start(15, x, y, data2, 0);
							break;
						case 58:
							EffectRegistry.animators[0].start(16, x, y, 0, 0);
							// Three copies are drawn on a diagonal, 12 pixels apart in each
							// direction.
							EffectRegistry.animators[0].start(16, x + 12, y - 12, 0, 0);
							EffectRegistry.animators[0].start(16, x - 12, y + 12, 0, 0);
							break;
						case 59:
							EffectRegistry.animators[0].start(17, x, y, data2, 0);
							break;
						case 60:
							// Example: with data2 = 3, the code adds 300 to bonusScore and shows
							// the same 300 at x,y. Nothing happens in mode 2 or outside phase 6.
							if (GameState.mode != 2 && GameState.phase == 6)
							{
								SoundPlayer.queueSound(4);
								GameState.bonusScore += data2 * 100;
								TimerHud.sendEventAt(x, y, data2 * 100);
								EffectRegistry.animators[0].start(18, x, y, data2, 0);
							}
							break;
						case 61:
							EffectRegistry.animators[0].start(19, -64, 240, 0, 0);
							break;
						case 62:
							SoundPlayer.queueSound(15);
							// The session keeps the next level and the total score for the menu's continue.
							GameProgress.sessionLevel = GameState.level + 1;
							GameProgress.sessionScore = GameState.score + GameState.bonusScore;
							EffectRegistry.animators[0].start(20, -64, 240, 0, 0);
							break;
						case 63:
							EffectRegistry.animators[0].start(22, x, y, 0, 0);
							break;
						case 64:
							EffectRegistry.animators[0].start(23, x, y, data2, 0);
							break;
						case 65:
							SoundPlayer.queueSound(4);
							EffectRegistry.animators[0].start(24, 160, 320, 0, 0);
							break;
						case 66:
							SoundPlayer.queueSound(9);
							// This adds 30000 ms to TimerHud's pending bonus, which reduceBonus
							// feeds into the countdown over later frames.
							TimerHud.addBonusSeconds(30);
							EffectRegistry.animators[0].start(25, 160, 320, 0, 0);
							break;
						case 67:
							SoundPlayer.queueSound(9);
							TimerHud.addBonusSeconds(100);
							EffectRegistry.animators[0].start(26, 160, 320, 0, 0);
							break;
						case 68:
							EffectRegistry.animators[0].start(27, x, y, data2, 0);
							break;
						case 69:
							EffectRegistry.animators[0].start(21, -64, 240, 0, 0);
							break;
					}
					break;
			}
			count = GameEngine.gameFlow.eventCount();
			i = i + 1;
		}
		// Clearing after the loop empties the list for the next frame, including event types that
		// were ignored.
		GameEngine.gameFlow.clearEvents();
	}
}
