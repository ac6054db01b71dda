/*
 * Keeps the player's settings and per-level results for four game modes in static fields, and
 * persists them as one fixed-layout little-endian byte image in a file read and written through
 * SaveStorage. load resets every field to its default, then either parses the saved image or
 * writes a fresh default file, and finally sets GameState.initialized; saveProgress writes only
 * after that flag is set. Gameplay code records results through recordLevelResult, addTopScore and
 * updateMaxScores, and most getters pick the arrays for GameState.selectedMode. serialize and load
 * must visit the fields in the same order, and both move the shared byteCursor through saveBuffer.
 */
package com.game.JewelsStar.levels;

import android.app.Activity;

import com.MoreGames.API.UrlOpener;
import com.game.JewelsStar.SaveStorage;
import com.dalretec.core.Services;

public final class GameProgress {
    /**
     * Position of the next byte to read or write in saveBuffer; serialize and load each reset it
     * to 0 before a pass, and every read or write helper advances it.
     */
    private static int byteCursor;
    /**
     * Format tag written first in the image. It is reset to 1001 before loading and replaced by
     * whatever the file holds, and saveProgress writes only while it still equals 1001.
     */
    private static int saveVersion;
    public static boolean soundOn;
    public static boolean musicOn;
    private static boolean hapticOn;
    /**
     * These arrays hold, at index level (0 to 99), the last score, best score and best star count
     * for mode 1; the Mode2, Mode3 and Mode4 arrays below do the same for the other modes.
     */
    private static int[] levelScore;
    private static int[] levelBestScore;
    private static int[] levelBestStars;
    /**
     * Levels reached in mode 1, stored as the cleared level index plus one, so 0 means none yet;
     * each other mode has its own counter.
     */
    private static int maxLevelMode1;
    /** The answer to the rating prompt: 0 none yet, 1 rate, 2 later, 3 never. */
    public static int ratingChoice;
    private static int[] levelScoreMode2;
    private static int[] levelBestScoreMode2;
    private static int[] levelBestStarsMode2;
    private static int maxLevelMode2;
    public static int maxCombo;
    public static int maxScore;
    /**
     * Sixteen scores kept sorted from highest to lowest by addTopScore.
     */
    public static int[] topScores;
    /** The goal mode's saved session: the level to go on with and the score so far. */
    public static int sessionLevel;
    public static int sessionScore;
    /**
     * Bit 0 and bit 1 mark which progress milestones load has already reported.
     */
    private static int achievementFlags;
    private static int[] levelScoreMode3;
    private static int[] levelBestScoreMode3;
    private static int[] levelBestStarsMode3;
    private static int maxLevelMode3;
    private static int[] levelScoreMode4;
    private static int[] levelBestScoreMode4;
    private static int[] levelBestStarsMode4;
    private static int maxLevelMode4;
    /**
     * The size is exactly the serialized layout: a 4-byte version, 3 booleans, 4 modes × 100
     * levels × 3 ints (4800), 4 max-level ints (16), ratingChoice (4), maxCombo and maxScore (8),
     * 16 top scores (64), 2 session ints (8) and the flags (4), for a total of 4911. Adding a
     * field means growing this buffer and keeping serialize and load in the same order.
     */
    private static byte[] saveBuffer;
    
    static {
        GameProgress.saveVersion = 1001;
        GameProgress.soundOn = true;
        GameProgress.musicOn = true;
        GameProgress.hapticOn = true;
        GameProgress.levelScore = new int[100];
        GameProgress.levelBestScore = new int[100];
        GameProgress.levelBestStars = new int[100];
        GameProgress.maxLevelMode1 = 0;
        GameProgress.ratingChoice = 0;
        GameProgress.levelScoreMode2 = new int[100];
        GameProgress.levelBestScoreMode2 = new int[100];
        GameProgress.levelBestStarsMode2 = new int[100];
        GameProgress.maxLevelMode2 = 0;
        GameProgress.maxCombo = 0;
        GameProgress.maxScore = 0;
        GameProgress.topScores = new int[16];
        GameProgress.sessionLevel = 0;
        GameProgress.sessionScore = 0;
        GameProgress.achievementFlags = 0;
        GameProgress.levelScoreMode3 = new int[100];
        GameProgress.levelBestScoreMode3 = new int[100];
        GameProgress.levelBestStarsMode3 = new int[100];
        GameProgress.maxLevelMode3 = 0;
        GameProgress.levelScoreMode4 = new int[100];
        GameProgress.levelBestScoreMode4 = new int[100];
        GameProgress.levelBestStarsMode4 = new int[100];
        GameProgress.maxLevelMode4 = 0;
        GameProgress.saveBuffer = new byte[4911];
    }
    
    /**
     * Builds the state from scratch on each call, so without a readable file only defaults remain.
     * The defaults are serialized first so saveBuffer holds a complete default image before the
     * file's bytes are read into it.
     */
    public static void load() {
        final SaveStorage saveStorage = new SaveStorage();
        GameProgress.saveVersion = 1001;
        GameProgress.soundOn = true;
        GameProgress.musicOn = true;
        GameProgress.hapticOn = true;
        // Every entry is zeroed so values from an earlier load cannot survive into this one.
        for (int i = 0; i < 100; ++i) {
            GameProgress.levelScore[i] = 0;
            GameProgress.levelBestScore[i] = 0;
            GameProgress.levelBestStars[i] = 0;
        }
        GameProgress.maxLevelMode1 = 0;
        GameProgress.ratingChoice = 0;
        for (int j = 0; j < 100; ++j) {
            GameProgress.levelScoreMode2[j] = 0;
            GameProgress.levelBestScoreMode2[j] = 0;
            GameProgress.levelBestStarsMode2[j] = 0;
        }
        GameProgress.maxLevelMode2 = 0;
        GameProgress.maxCombo = 0;
        GameProgress.maxScore = 0;
        for (int k = 0; k < 16; ++k) {
            GameProgress.topScores[k] = 0;
        }
        GameProgress.sessionLevel = 0;
        GameProgress.sessionScore = 0;
        GameProgress.achievementFlags = 0;
        for (int l = 0; l < 100; ++l) {
            GameProgress.levelScoreMode3[l] = 0;
            GameProgress.levelBestScoreMode3[l] = 0;
            GameProgress.levelBestStarsMode3[l] = 0;
        }
        GameProgress.maxLevelMode3 = 0;
        for (int i = 0; i < 100; ++i) {
            GameProgress.levelScoreMode4[i] = 0;
            GameProgress.levelBestScoreMode4[i] = 0;
            GameProgress.levelBestStarsMode4[i] = 0;
        }
        GameProgress.maxLevelMode4 = 0;
        serialize();
        final Activity activity = (Activity)Services.cache;
        // When the file opens, its bytes replace the buffer and are parsed field by field in
        // exactly the order serialize writes them; a change to one order must be made to the
        // other.
        if (saveStorage.openForRead(activity, "JewelsStar.ini")) {
            SaveStorage.readInto(GameProgress.saveBuffer);
            GameProgress.byteCursor = 0;
            GameProgress.saveVersion = readInt();
            GameProgress.soundOn = readBoolean();
            GameProgress.musicOn = readBoolean();
            GameProgress.hapticOn = readBoolean();
            for (int i = 0; i < 100; ++i) {
                GameProgress.levelScore[i] = readInt();
                GameProgress.levelBestScore[i] = readInt();
                GameProgress.levelBestStars[i] = readInt();
            }
            GameProgress.maxLevelMode1 = readInt();
            GameProgress.ratingChoice = readInt();
            for (int i = 0; i < 100; ++i) {
                GameProgress.levelScoreMode2[i] = readInt();
                GameProgress.levelBestScoreMode2[i] = readInt();
                GameProgress.levelBestStarsMode2[i] = readInt();
            }
            GameProgress.maxLevelMode2 = readInt();
            GameProgress.maxCombo = readInt();
            GameProgress.maxScore = readInt();
            for (int i = 0; i < 16; ++i) {
                GameProgress.topScores[i] = readInt();
            }
            GameProgress.sessionLevel = readInt();
            GameProgress.sessionScore = readInt();
            GameProgress.achievementFlags = readInt();
            for (int i = 0; i < 100; ++i) {
                GameProgress.levelScoreMode3[i] = readInt();
                GameProgress.levelBestScoreMode3[i] = readInt();
                GameProgress.levelBestStarsMode3[i] = readInt();
            }
            GameProgress.maxLevelMode3 = readInt();
            for (int i = 0; i < 100; ++i) {
                GameProgress.levelScoreMode4[i] = readInt();
                GameProgress.levelBestScoreMode4[i] = readInt();
                GameProgress.levelBestStarsMode4[i] = readInt();
            }
            GameProgress.maxLevelMode4 = readInt();
            saveStorage.closeInput();
            // Milestones use the sum of levels reached across all modes, at most 400. Example: 100
            // in mode 1 and 60 in mode 2 give 160, which passes the first threshold of 150 but not
            // the second of 280.
            final int totalLevels = getTotalLevels();
            // Each milestone is reported once; the flag bit is saved so it is not sent again
            int reportedFirst;
            // Bit 0 is set before the address carrying the app's package name is opened through
            // UrlOpener, so any later load that finds the saved bit skips this report.
            if ((GameProgress.achievementFlags & 0x1) != 0x1 && totalLevels > 150) {
                GameProgress.achievementFlags |= 1;
                reportedFirst = 1;
                final Activity reportActivity = (Activity)Services.cache;
                UrlOpener.open(reportActivity, "http://www.studio.example/w/BasCount/adbuild?b=" + reportActivity.getPackageName() + ",120301");
            }
            else {
                reportedFirst = 0;
            }
            final boolean secondDone = (GameProgress.achievementFlags & 0x2) == 0x2;
            boolean reportedSecond = false;
            // The second milestone is checked on its own, so a first load with more than 280
            // levels reports both at once.
            if (!secondDone) {
                if (totalLevels > 280) {
                    GameProgress.achievementFlags |= 2;
                    reportedSecond = true;
                    final Activity reportActivity = (Activity)Services.cache;
                    UrlOpener.open(reportActivity, "http://www.studio.example/w/BasCount/cust1?pd=" + reportActivity.getPackageName());
                }
            }
            // The initialized flag is set here because saveProgress does nothing without it;
            // saving keeps the new flag bits so the reports are not repeated on the next start.
            if (reportedFirst != 0 || reportedSecond) {
                GameState.initialized = true;
                saveProgress();
            }
        }
        else {
            // No readable file: the default image is written out so later loads find one.
            serialize();
            if (saveStorage.openForWrite(activity, "JewelsStar.ini")) {
                saveStorage.write(GameProgress.saveBuffer);
                saveStorage.closeOutput();
            }
        }
        // Set on both paths, which enables saveProgress for the rest of the run.
        GameState.initialized = true;
    }
    
    public static void setRatingChoice(final int ratingChoice) {
        GameProgress.ratingChoice = ratingChoice;
    }
    
    /**
     * Each record only grows: a lower score or combo leaves the stored value alone.
     */
    public static void updateMaxScores(final int maxScore, final int maxCombo) {
        if (maxScore > GameProgress.maxScore) {
            GameProgress.maxScore = maxScore;
        }
        if (maxCombo > GameProgress.maxCombo) {
            GameProgress.maxCombo = maxCombo;
        }
    }
    
    /**
     * level is a 0-based index and must be 0 to 99 or the array access throws. The last score is
     * always overwritten while best score and stars only rise, and the reached-level counter
     * becomes level+1 if larger, so finishing index 4 makes it at least 5. A mode outside 1 to 4
     * records nothing, and nothing is written to the file until saveProgress runs.
     */
    public static void recordLevelResult(final int level, final int score, final int stars) {
        switch (GameState.selectedMode) {
            case 1: {
                updateMaxLevel(level + 1);
                GameProgress.levelScore[level] = score;
                if (GameProgress.levelBestScore[level] < score) {
                    GameProgress.levelBestScore[level] = score;
                }
                if (GameProgress.levelBestStars[level] < stars) {
                    GameProgress.levelBestStars[level] = stars;
                    break;
                }
                break;
            }
            case 2: {
                updateMaxLevel(level + 1);
                GameProgress.levelScoreMode2[level] = score;
                if (GameProgress.levelBestScoreMode2[level] < score) {
                    GameProgress.levelBestScoreMode2[level] = score;
                }
                if (GameProgress.levelBestStarsMode2[level] < stars) {
                    GameProgress.levelBestStarsMode2[level] = stars;
                    break;
                }
                break;
            }
            case 3: {
                updateMaxLevel(level + 1);
                GameProgress.levelScoreMode3[level] = score;
                if (GameProgress.levelBestScoreMode3[level] < score) {
                    GameProgress.levelBestScoreMode3[level] = score;
                }
                if (GameProgress.levelBestStarsMode3[level] < stars) {
                    GameProgress.levelBestStarsMode3[level] = stars;
                    break;
                }
                break;
            }
            case 4: {
                updateMaxLevel(level + 1);
                GameProgress.levelScoreMode4[level] = score;
                if (GameProgress.levelBestScoreMode4[level] < score) {
                    GameProgress.levelBestScoreMode4[level] = score;
                }
                if (GameProgress.levelBestStarsMode4[level] < stars) {
                    GameProgress.levelBestStarsMode4[level] = stars;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Writes one byte, 1 for true and 0 for false, matching readBoolean.
     */
    private static void writeBoolean(final boolean value) {
        if (value) {
            GameProgress.saveBuffer[GameProgress.byteCursor++] = 1;
        }
        else {
            GameProgress.saveBuffer[GameProgress.byteCursor++] = 0;
        }
    }
    
    /**
     * Rebuilds the whole image from the current fields and rewrites the file; skipped before load
     * has finished or when the loaded version is not 1001.
     */
    public static void saveProgress() {
        if (GameState.initialized && GameProgress.saveVersion == 1001) {
            serialize();
            final SaveStorage saveStorage = new SaveStorage();
            if (saveStorage.openForWrite((Activity)Services.cache, "JewelsStar.ini")) {
                saveStorage.write(GameProgress.saveBuffer);
                saveStorage.closeOutput();
            }
        }
    }
    
    /**
     * The last slot holds the smallest value once the array is sorted, so the new score replaces
     * it whatever its size, and the exchange sort then puts all 16 back in descending order.
     * Example: 500, 300, then zeros, with 400 added, becomes 500, 400, 300, then zeros.
     */
    public static void addTopScore(final int score) {
        GameProgress.topScores[15] = score;
        for (int i = 0; i < 16; ++i) {
            for (int j = i; j < 16; ++j) {
                if (GameProgress.topScores[i] < GameProgress.topScores[j]) {
                    final int tmp = GameProgress.topScores[i];
                    GameProgress.topScores[i] = GameProgress.topScores[j];
                    GameProgress.topScores[j] = tmp;
                }
            }
        }
    }
    
    /**
     * Sum of the four reached-level counters, used by load's milestone checks.
     */
    public static int getTotalLevels() {
        return GameProgress.maxLevelMode1 + GameProgress.maxLevelMode2 + GameProgress.maxLevelMode3 + GameProgress.maxLevelMode4;
    }
    
    /**
     * Mode 1 and any mode other than 2, 3 or 4 read the mode 1 array through the default branch;
     * level must be 0 to 99.
     */
    public static int getLevelScore(final int level) {
        int result = 0;
        switch (GameState.selectedMode) {
            default: {
                result = GameProgress.levelScore[level];
                break;
            }
            case 2: {
                result = GameProgress.levelScoreMode2[level];
                break;
            }
            case 3: {
                result = GameProgress.levelScoreMode3[level];
                break;
            }
            case 4: {
                result = GameProgress.levelScoreMode4[level];
                break;
            }
        }
        return result;
    }
    
    /**
     * Same mode choice as getLevelScore: the default branch covers mode 1 and any unknown mode.
     */
    public static int getLevelBestScore(final int level) {
        int result = 0;
        switch (GameState.selectedMode) {
            default: {
                result = GameProgress.levelBestScore[level];
                break;
            }
            case 2: {
                result = GameProgress.levelBestScoreMode2[level];
                break;
            }
            case 3: {
                result = GameProgress.levelBestScoreMode3[level];
                break;
            }
            case 4: {
                result = GameProgress.levelBestScoreMode4[level];
                break;
            }
        }
        return result;
    }
    
    /**
     * Clears the goal-mode session in memory only; the file changes on the next saveProgress.
     */
    public static void resetSession() {
        GameProgress.sessionLevel = 0;
        GameProgress.sessionScore = 0;
    }
    
    /**
     * Same mode choice as getLevelScore, reading the best star count instead.
     */
    public static int getLevelBestStars(final int level) {
        int result = 0;
        switch (GameState.selectedMode) {
            default: {
                result = GameProgress.levelBestStars[level];
                break;
            }
            case 2: {
                result = GameProgress.levelBestStarsMode2[level];
                break;
            }
            case 3: {
                result = GameProgress.levelBestStarsMode3[level];
                break;
            }
            case 4: {
                result = GameProgress.levelBestStarsMode4[level];
                break;
            }
        }
        return result;
    }
    
    /**
     * Copies the saved session into GameState so play resumes at that level and score.
     */
    public static void publishSession() {
        GameState.level = GameProgress.sessionLevel;
        GameState.score = GameProgress.sessionScore;
    }
    
    /**
     * Unlike the per-level getters, this takes the mode as an argument; an unknown mode falls back
     * to mode 1.
     */
    public static int getMaxLevel(final int mode) {
        int result = 0;
        switch (mode) {
            case 2: {
                result = GameProgress.maxLevelMode2;
                break;
            }
            case 3: {
                result = GameProgress.maxLevelMode3;
                break;
            }
            case 4: {
                result = GameProgress.maxLevelMode4;
                break;
            }
            default: {
                result = GameProgress.maxLevelMode1;
                break;
            }
        }
        return result;
    }
    
    /**
     * Writes every field into saveBuffer from offset 0, filling all 4911 bytes; the order here
     * defines the file format that load parses.
     */
    private static void serialize() {
        GameProgress.byteCursor = 0;
        writeInt(GameProgress.saveVersion);
        writeBoolean(GameProgress.soundOn);
        writeBoolean(GameProgress.musicOn);
        writeBoolean(GameProgress.hapticOn);
        for (int i = 0; i < 100; ++i) {
            writeInt(GameProgress.levelScore[i]);
            writeInt(GameProgress.levelBestScore[i]);
            writeInt(GameProgress.levelBestStars[i]);
        }
        writeInt(GameProgress.maxLevelMode1);
        writeInt(GameProgress.ratingChoice);
        for (int j = 0; j < 100; ++j) {
            writeInt(GameProgress.levelScoreMode2[j]);
            writeInt(GameProgress.levelBestScoreMode2[j]);
            writeInt(GameProgress.levelBestStarsMode2[j]);
        }
        writeInt(GameProgress.maxLevelMode2);
        writeInt(GameProgress.maxCombo);
        writeInt(GameProgress.maxScore);
        for (int k = 0; k < 16; ++k) {
            writeInt(GameProgress.topScores[k]);
        }
        writeInt(GameProgress.sessionLevel);
        writeInt(GameProgress.sessionScore);
        writeInt(GameProgress.achievementFlags);
        for (int l = 0; l < 100; ++l) {
            writeInt(GameProgress.levelScoreMode3[l]);
            writeInt(GameProgress.levelBestScoreMode3[l]);
            writeInt(GameProgress.levelBestStarsMode3[l]);
        }
        writeInt(GameProgress.maxLevelMode3);
        for (int n = 0; n < 100; ++n) {
            writeInt(GameProgress.levelScoreMode4[n]);
            writeInt(GameProgress.levelBestScoreMode4[n]);
            writeInt(GameProgress.levelBestStarsMode4[n]);
        }
        writeInt(GameProgress.maxLevelMode4);
    }
    
    // Little-endian 32-bit value
    private static int readInt() {
        // Each byte is masked with 0xFF because Java bytes are signed; without it, 233 would read
        // as -23 and sign-extend over the higher bits. Example: bytes 233, 3, 0, 0 give 233 + 3 *
        // 256 = 1001.
        return (GameProgress.saveBuffer[GameProgress.byteCursor++] & 0xFF) | (GameProgress.saveBuffer[GameProgress.byteCursor++] & 0xFF) << 8 | (GameProgress.saveBuffer[GameProgress.byteCursor++] & 0xFF) << 16 | (GameProgress.saveBuffer[GameProgress.byteCursor++] & 0xFF) << 24;
    }
    
    /**
     * Sums the best stars over all 100 entries of the given mode; a mode outside 1 to 4 gives 0.
     */
    public static int getTotalStars(final int mode) {
        int total = 0;
        switch (mode) {
            case 1: {
                for (int i = 0; i < 100; ++i) {
                    total += GameProgress.levelBestStars[i];
                }
                break;
            }
            case 2: {
                for (int j = 0; j < 100; ++j) {
                    total += GameProgress.levelBestStarsMode2[j];
                }
                break;
            }
            case 3: {
                for (int k = 0; k < 100; ++k) {
                    total += GameProgress.levelBestStarsMode3[k];
                }
                break;
            }
            case 4: {
                for (int l = 0; l < 100; ++l) {
                    total += GameProgress.levelBestStarsMode4[l];
                }
                break;
            }
        }
        return total;
    }
    
    /**
     * Mode 4 counts 51 levels and every other mode 100, although all modes store 100 entries.
     */
    public static int getLevelCount(final int mode) {
        int count = 100;
        switch (mode) {
            case 4: {
                count = 51;
                break;
            }
        }
        return count;
    }
    
    /**
     * Only a byte of exactly 1 reads as true; any other value reads as false.
     */
    private static boolean readBoolean() {
        final int value = GameProgress.saveBuffer[GameProgress.byteCursor++];
        boolean result = true;
        if (value != 1) {
            result = false;
        }
        return result;
    }
    
    /**
     * Stores the low byte first, the inverse of readInt; the shift keeps the sign, but each mask
     * keeps only 8 bits, so negative values round-trip unchanged.
     */
    private static void writeInt(final int value) {
        GameProgress.saveBuffer[GameProgress.byteCursor++] = (byte)(value & 0xFF);
        GameProgress.saveBuffer[GameProgress.byteCursor++] = (byte)(value >> 8 & 0xFF);
        GameProgress.saveBuffer[GameProgress.byteCursor++] = (byte)(value >> 16 & 0xFF);
        GameProgress.saveBuffer[GameProgress.byteCursor++] = (byte)(value >> 24 & 0xFF);
    }
    
    /**
     * Raises the counter for GameState.selectedMode only when levelCount is higher, so replaying
     * an earlier level never lowers it; a mode outside 1 to 4 changes nothing.
     */
    private static void updateMaxLevel(final int levelCount) {
        switch (GameState.selectedMode) {
            case 1: {
                if (levelCount > GameProgress.maxLevelMode1) {
                    GameProgress.maxLevelMode1 = levelCount;
                    break;
                }
                break;
            }
            case 2: {
                if (levelCount > GameProgress.maxLevelMode2) {
                    GameProgress.maxLevelMode2 = levelCount;
                    break;
                }
                break;
            }
            case 3: {
                if (levelCount > GameProgress.maxLevelMode3) {
                    GameProgress.maxLevelMode3 = levelCount;
                    break;
                }
                break;
            }
            case 4: {
                if (levelCount > GameProgress.maxLevelMode4) {
                    GameProgress.maxLevelMode4 = levelCount;
                    break;
                }
                break;
            }
        }
    }
}
