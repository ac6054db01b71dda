package com.game.JewelsStar.levels;

/**
 * The game's globals, shared by the scenes, the board and the HUD.
 */
public final class GameState {
    /** Phase of the running scene, set by GameHelper.setPhase, and the one before it. */
    public static int phase;
    public static int previousScene;
    /** The scene asked for, set by GameHelper.requestScene, and the scene running now. */
    public static int nextScene;
    public static int currentScene;

    /** 1 while fading in, 2 while fading out; and which fade ended last. */
    public static int fadeState;
    public static boolean fadeInDone;
    public static boolean fadeOutDone;

    /** Set when the app is paused and when it resumes; the game scenes read and clear them. */
    public static boolean pauseRequested;
    public static boolean resumed;

    /** 60 Hz ticks since the phase began. */
    public static int frameCount;

    /** Board mode chosen on the main menu: 1 levels, 2 mineral, 3 goal score. */
    public static int mode;
    /** Mode 1 to 4 chosen on the mode select screen. */
    public static int selectedMode;
    /** Index of the level being played. */
    public static int level;

    /** Points counted, points still to count in, the best score shown in the HUD, the combo. */
    public static int score;
    /**
     * In the mineral mode, this is the score saved as GameProgress.maxScore.
     */
    public static int bonusScore;
    public static int bestScore;
    public static int combo;
    /** Depth already dug in the mineral mode. */
    public static int dugDepth;
    public static int elapsedSnapshot;
    public static int phaseIndex;

    /** Board offset of the screen shake, its remaining length and tick counter. */
    public static int offsetX;
    /**
     * Board drawing adds offsetX and offsetY to every cell, so a shake moves gems and ground
     * together.
     */
    public static int offsetY;
    public static int shakeTime;
    public static int shakeTimer;

    public static boolean redrawRequested;
    /** Set by the host once textures can be loaded. */
    public static boolean assetsReady;
    public static boolean introShown;
    /** Set once the progress has been loaded; saving waits for it. */
    public static boolean initialized;
    public static boolean menuVisible;
}
