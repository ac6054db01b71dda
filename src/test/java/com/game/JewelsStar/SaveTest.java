/*
 * Checks what GameProgress keeps in JewelsStar.ini, in the app's files directory, across a restart
 * of the Activity. restart() pauses, stops and destroys the controller, then builds a new Host and
 * waits for scene 3 in phase 33. The static GameState.selectedMode picks the mode that
 * recordLevelResult refers to, so it is set before each record. One test also reads the
 * UrlOpener.REPORTS file.
 */
package com.game.JewelsStar;

import com.MoreGames.API.UrlOpener;
import com.dalretec.core.Services;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Progress kept in JewelsStar.ini across restarts of the Activity. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    private static Host restart(Host host) {
        // The old Activity runs through pause, stop and destroy before the new one is built, so
        // anything it does on those callbacks happens before the new Host starts.
        host.controller.pause().stop().destroy();
        Host again = new Host();
        assertTrue(again.reach(3, 33, 6000));
        return again;
    }

    @Test
    public void progressAndSettingsSurviveARestart() {
        Host host = new Host();
        assertTrue(host.reach(3, 33, 6000));
        host.tap(290, 402); // sound off
        host.run(100);
        GameState.selectedMode = 1;
        // Level 0 with 5000 points and 2 stars in mode 1; after the restart, getMaxLevel(1) is
        // expected to be 1.
        GameProgress.recordLevelResult(0, 5000, 2);
        GameProgress.saveProgress();
        host = restart(host);
        assertEquals(2, GameProgress.getLevelBestStars(0));
        assertEquals(5000, GameProgress.getLevelBestScore(0));
        assertEquals(1, GameProgress.getMaxLevel(1));
        assertFalse(Services.sound.isSoundOn());
    }

    @Test
    public void aSaveOfAnotherVersionIsLeftUntouched() throws Exception {
        Host host = new Host();
        File save = new File(host.activity.getFilesDir(), "JewelsStar.ini");
        byte[] other = new byte[4911];
        // Read low byte first, 0xE8 and 0x03 make 0x03E8 = 1000.
        other[0] = (byte) 0xE8; // version 1000
        other[1] = 0x03;
        Files.write(save.toPath(), other);
        host = restart(host);
        GameState.selectedMode = 1;
        GameProgress.recordLevelResult(3, 800, 1);
        GameProgress.saveProgress();
        // Neither the restart nor the later save may change the file: it must match what was
        // written, byte for byte.
        assertArrayEquals(other, Files.readAllBytes(save.toPath()));
    }

    @Test
    public void aMilestoneIsReportedOnceAndNeverSent() throws Exception {
        Host host = new Host();
        assertTrue(host.reach(3, 33, 6000));
        GameState.selectedMode = 1;
        GameProgress.recordLevelResult(99, 100, 1);
        GameState.selectedMode = 2;
        GameProgress.recordLevelResult(60, 100, 1);
        GameProgress.saveProgress();
        host = restart(host);
        // There are two restarts, yet the reports file must hold a single line, so whatever these
        // results record is written only once.
        host = restart(host);
        File reports = new File(host.activity.getFilesDir(), UrlOpener.REPORTS);
        String[] lines = new String(Files.readAllBytes(reports.toPath())).split("\n");
        assertEquals(1, lines.length);
        assertTrue(lines[0], lines[0].contains("adbuild"));
    }

    @Test
    public void theMenuBackKeySavesAndClosesTheGame() {
        Host host = new Host();
        assertTrue(host.reach(3, 33, 6000));
        host.back();
        // The back key on the menu must finish the Activity within 3 s, and the ini file must
        // exist afterwards.
        assertTrue(host.runUntil(3000, host.activity::isFinishing));
        assertTrue(new File(host.activity.getFilesDir(), "JewelsStar.ini").exists());
    }
}
