/*
 * Drives the game's host through lifecycle calls and menu taps, recording every MediaPlayer it
 * creates and reading its SoundPool, to check that the music pauses and resumes with the game,
 * that the music and sound toggles stop the music and silence the effects, and that closing the
 * game ends the music.
 */
package com.game.JewelsStar;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.dalretec.core.Services;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    @Test
    public void theMusicPausesWithTheGameAndTheMenuTogglesStopItAndSilenceTheEffects() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // The listener is set before the host is built so that every player the game creates is
        // recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Host host = new Host();
        host.run(4500);
        // The most recently created player is the one playing the menu music.
        MediaPlayer menuMusic = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(menuMusic).getState());
        host.controller.pause().stop(); // Home
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(menuMusic).getState());
        host.controller.restart().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(menuMusic).getState());

        host.tap(290, 352); // music toggle
        // The state is END rather than PAUSED because this player is finished for good, so later
        // music comes from a new player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
        assertFalse(Services.sound.isMusicOn());

        // The private field "pool" is read by reflection so the test can see which effect files
        // were played.
        Field field = Services.sound.getClass().getDeclaredField("pool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(Services.sound));
        String click = new File(host.activity.getCacheDir(), "audio_sfx01.ogg").getPath();
        host.tap(290, 402); // sound toggle: off, so its own click is not played
        assertFalse(Services.sound.isSoundOn());
        // The record is cleared so the next check sees only clicks made while the sound is off.
        pool.clearPlayed();
        host.tap(290, 352); // music toggle, whose click is queued while the sound is off
        assertFalse(pool.wasPathPlayed(click));
        host.tap(290, 402); // on again: its click plays
        assertTrue(pool.wasPathPlayed(click));

        // Turning the music back on created a new player, so the latest one is the live music.
        MediaPlayer music = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        host.controller.pause().stop().destroy(); // the game closes
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }
}
