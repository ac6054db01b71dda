/*
 * Sounds are flagged by index during a frame and played together by flushSounds. A sound queued
 * several times in one frame therefore plays only once. Each index is turned into a sound number
 * through soundIds. Each sound that plays takes the next of 15 channels in turn.
 */
package com.game.JewelsStar.screen;

import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.dalretec.core.Services;

/**
 * 声音播放器 - 处理游戏音效排队和播放
 */
public final class SoundPlayer {

	private static int lastSoundId;
	
	private static int channelIndex;
	
	private static boolean[] pendingSounds;
	
	/**
	 * 声音ID数组
	 */
	private static final int[] soundIds;
	
	static {
		lastSoundId = 0;
		channelIndex = 0;
		pendingSounds = new boolean[25];
		// Queue indices map to sound numbers through this table. Example: queueSound(16) plays
		// sound 10, and queueSound(4) plays sound 15.
		soundIds = new int[] { 13, 14, 0, 1, 15, 3, 16, 11, 4, 5, 12, 6, 2, 7, 8, 9, 10 };
	}
	
	/**
	 * 加载声音配置
	 */
	public static void loadSoundConfig()
	{
		Services.sound.loadConfig("audio/sound.cfg");
	}
	
	/**
	 * 排队播放声音
	 * @param soundId 声音ID
	 */
	public static void queueSound(int soundId)
	{
		pendingSounds[soundId] = true;
	}
	
	/**
	 * 加载关卡音效
	 */
	public static void loadLevelSounds()
	{
		Services.sound.setSoundOn(GameProgress.soundOn);
		Services.sound.setMusicOn(GameProgress.musicOn);
	}
	
	/**
	 * 播放音乐
	 */
	public static void playMusic()
	{
		Services.sound.stopMusic();
		// Any music already playing is stopped first. Scene 6 gets the second track, and every
		// other scene gets the first.
		if (GameState.currentScene == 6)
		{
			Services.sound.playMusic("audio/bgm_music2.ogg");
		}
		else
		{
			Services.sound.playMusic("audio/bgm_music1.ogg");
		}
	}
	
	/**
	 * 刷新播放所有排队的声音
	 */
	public static void flushSounds()
	{
		for (int i = 0; i < 25; i++)
		{
			if (pendingSounds[i])
			{
				// The channel advances before it is used, so plays go to channels 1 through 14 and
				// then 0, repeating.
				channelIndex = (channelIndex + 1) % 15;
				Services.sound.playSound(channelIndex, soundIds[i]);
			}
		}
		// All flags are cleared only after every flagged sound has started. This keeps the next
		// frame from replaying them.
		for (int i = 0; i < 25; i++)
		{
			pendingSounds[i] = false;
		}
	}
}
