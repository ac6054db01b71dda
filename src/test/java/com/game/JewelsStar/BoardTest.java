/*
 * Plays the game's three board modes through its real scenes, driven by a Host that taps, drags
 * and runs frames under Robolectric, and checks how each mode ends and how the board applies its
 * match rules. Helpers tap through the menus to a board, then overwrite the board classes' private
 * grids by reflection so each test starts from a known pattern. Some tests write into the shared
 * layouts[0], which is restored after every test. NO_MOVE leaves no possible swap, and with()
 * plants type-1 gems where one swap lines them up.
 */
package com.game.JewelsStar;

import com.dalretec.gbd.math.RandomSource;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.ObstacleLayer;
import com.game.JewelsStar.board.GemBoard;
import com.game.JewelsStar.board.TileState;
import com.game.JewelsStar.levels.GameProgress;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.levels.LevelLayouts;
import com.game.JewelsStar.screen.GameHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.IntBinaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three modes played to their end, and the board's rules, through the scenes that run them. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /** Five colours, 3 to 7, that never stand two alike within two cells in a line: no line, no move. */
    private static final IntBinaryOperator NO_MOVE = (r, c) -> (c + 2 * r) % 5 + 3;

    private final Host host = new Host();
    /**
     * Taken before any test writes into the shared layouts[0] array, so restoreLayout can undo the
     * change before the next test.
     */
    private final int[][] firstLayout = copy(LevelLayouts.layouts[0]);

    @After
    public void restoreLayout() {
        // Copies back into the existing row arrays, the same ones firstLevel wrote into.
        for (int r = 0; r < firstLayout.length; r++) {
            System.arraycopy(firstLayout[r], 0, LevelLayouts.layouts[0][r], 0, firstLayout[r].length);
        }
    }

    private static int[][] copy(int[][] layout) {
        int[][] copy = new int[layout.length][];
        for (int r = 0; r < layout.length; r++) {
            // Each row is cloned, so later writes into the shared layout do not reach the saved
            // copy.
            copy[r] = layout[r].clone();
        }
        return copy;
    }

    /** The first level of mode 1 on the given layout, played once its help has been closed. */
    private void firstLevel(int[][] layout) {
        for (int r = 0; r < layout.length; r++) {
            // Writes seven columns of each given row over level 0's layout; layouts[0] must have
            // at least layout.length rows.
            System.arraycopy(layout[r], 0, LevelLayouts.layouts[0][r], 0, 7);
        }
        // Each reach waits for the next screen before tapping, since ButtonDrawer only matches a
        // touch against buttons drawn in that frame.
        assertTrue(host.reach(3, 33, 6000));
        host.tap(160, 240);
        assertTrue(host.reach(13, 33, 3000));
        host.tap(160, 175);
        assertTrue(host.reach(10, 33, 3000));
        host.tap(160, 110);
        assertTrue(host.help(3000));
        host.tap(80, 460);
    }

    private void goalMode() {
        assertTrue(host.reach(3, 33, 6000));
        host.tap(160, 360);
        assertTrue(host.reach(8, 6, 4000));
    }

    /** Puts a settled gem of the given type in every cell that can hold one. */
    private void board(IntBinaryOperator type) throws Exception {
        // Waits until the obstacle layer has slid in, since gems do not fall before that, then
        // runs a little longer before the grid is overwritten.
        assertTrue(host.runUntil(2000, () -> !ObstacleLayer.isRunning()));
        host.run(200);
        int[][] cells = grid(Board.class, "cellData");
        for (int r = 0; r < Board.rowCount; r++) {
            for (int c = 0; c < Board.columnCount; c++) {
                // Holes and stones get 0; every other cell gets a gem in state 512, which filled()
                // reads as a gem at rest.
                cells[r][c] = ObstacleLayer.isCellEmpty(r, c) ? 0 : type.applyAsInt(r, c) | 512;
                // Puts each gem's drawn position on its own cell, so no gem is left mid-fall.
                Board.cellX[r][c] = Board.getCellX(c);
                Board.cellY[r][c] = Board.getCellY(r);
                TileState.activate(r, c);
            }
        }
        // Seeds the shared random source so random draws after this point repeat from run to run.
        RandomSource.random.setSeed(7);
    }

    /** A board class's private grid of cells. */
    private static int[][] grid(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        // The grids are private static fields: setAccessible allows the access, and get(null)
        // reads a static field.
        field.setAccessible(true);
        return (int[][]) field.get(null);
    }

    /** The pattern with gems of type 1 put in the given cells. */
    private static IntBinaryOperator with(int[][] ones) {
        // For example, with({{1,0},{1,1},{2,2}}) puts type 1 at those cells; swapping (2,2) with
        // (1,2) then makes a row of three in row 1. Every other cell keeps its NO_MOVE colour, 3
        // to 7, so no type-1 gem sits next to another by chance.
        return (r, c) -> {
            for (int[] one : ones) {
                if (one[0] == r && one[1] == c) {
                    return 1;
                }
            }
            return NO_MOVE.applyAsInt(r, c);
        };
    }

    private void swap(int r1, int c1, int r2, int c2) {
        // Drags from the first cell's position to the second's, using the board's cell
        // coordinates.
        host.drag(Board.getCellX(c1), Board.getCellY(r1), Board.getCellX(c2), Board.getCellY(r2), () -> { });
    }

    /** A layout of one plain row over holes: no tile, so the star comes at once and is at the bottom. */
    private static int[][] oneRow() {
        int[][] layout = new int[9][7];
        for (int r = 1; r < 9; r++) {
            // Low byte 2 is a hole, so rows 1 to 8 hold no gem and row 0 is the only row.
            java.util.Arrays.fill(layout[r], 2);
        }
        return layout;
    }

    @Test
    public void levelsModeEndsWithTheResultWhenTheStarReachesTheBottom() {
        firstLevel(oneRow());
        // No swap is made: with no tile the star comes at once, and on a one-row board it already
        // sits at the bottom.
        assertTrue(host.reach(5, 10, 20000));
        assertEquals("the next level is open", 1, GameProgress.getMaxLevel(1));
        assertTrue(GameProgress.getLevelBestStars(0) >= 1);
        host.run(10000); // the count-up, then the stars land one by one
        host.tap(160, 375); // NEXT
        assertTrue(host.reach(5, 6, 4000));
        assertEquals(1, GameState.level);
    }

    @Test
    public void nextAfterTheLastButOneLevelPlaysTheLastLevel() {
        firstLevel(oneRow());
        assertTrue(host.reach(5, 10, 20000));
        // Set while the result screen is up, so NEXT moves on from the last-but-one level; with 30
        // levels, level 28 would lead to 29.
        GameState.level = GameProgress.getLevelCount(GameState.selectedMode) - 2;
        host.run(10000);
        host.tap(160, 375); // NEXT
        assertTrue(host.reach(5, 6, 4000));
        assertEquals(GameProgress.getLevelCount(GameState.selectedMode) - 1, GameState.level);
    }

    @Test
    public void afterHalfAnHourTheEndOfALevelAsksForARatingThatOpensTheMarket() {
        assertTrue(host.reach(3, 33, 6000));
        // Advances the clock past half an hour before the level starts, so the level's end brings
        // the rating prompt (phase 13) instead of the plain result.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        firstLevel(oneRow());
        assertTrue(host.reach(5, 13, 20000));
        host.tap(64, 298); // RATE
        assertEquals("market://details?id=com.game.JewelsStar",
                shadowOf(host.activity).getNextStartedActivity().getDataString());
        // After RATE the result follows, and ratingChoice 1 keeps the prompt from coming again.
        assertTrue(host.reach(5, 10, 3000));
        assertEquals("asked no more", 1, GameProgress.ratingChoice);
    }

    @Test
    public void levelsModeEndsWithTheRetryPanelWhenTimeRunsOut() {
        firstLevel(firstLayout);
        assertTrue(host.reach(5, 6, 4000));
        // No move is made, so the level runs until its clock ends; the long limit covers the whole
        // level time.
        assertTrue(host.reach(5, 11, 320000));
        host.run(1000);
        host.tap(160, 235); // RETRY
        assertTrue(host.reach(5, 6, 4000));
    }

    private void mineralMode() {
        assertTrue(host.reach(3, 33, 6000));
        host.tap(160, 300);
        assertTrue(host.help(3000));
        host.tap(80, 460);
        assertTrue(host.reach(7, 6, 4000));
    }

    @Test
    public void mineralModeEndsWithItsStatsWhenTimeRunsOut() throws Exception {
        mineralMode();
        // A line of three over minerals worth 300 points each: the move digs them out.
        board(with(new int[][] {{4, 0}, {4, 1}, {3, 2}}));
        int[][] minerals = grid(GemBoard.class, "gems");
        // Empties rows 5 and below and fills each of their cells with 1 | 1 << 8, the mineral
        // value the comment above prices.
        for (int r = 5; r < Board.rowCount; r++) {
            for (int c = 0; c < Board.columnCount; c++) {
                Board.emptyCell(r, c);
                minerals[r][c] = 1 | 1 << 8;
            }
        }
        swap(3, 2, 4, 2);
        assertTrue(host.reach(7, 10, 400000));
        assertEquals(2, GameState.mode);
        // At least three minerals at 300 each gives at least 900, and maxScore must equal that
        // run's bonus score.
        assertTrue(GameState.bonusScore >= 900);
        assertEquals(GameState.bonusScore, GameProgress.maxScore);
    }

    @Test
    public void aFrameThatComesSecondsAfterTheMineralTimeRanOutEndsTheGame() {
        mineralMode();
        host.run(3000); // the board settles and the clock runs
        // Jumping the clock ten minutes past the running time ends the game on the next frames,
        // not after a count of ticks.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        assertTrue(host.reach(7, 10, 20000));
    }

    @Test
    public void goalModeEndsWithTheTopTenWhenNoMoveIsLeft() throws Exception {
        goalMode();
        // With NO_MOVE no swap can form a line, so the goal mode ends without any move being made.
        board(NO_MOVE);
        assertTrue(host.reach(8, 10, 20000));
        assertEquals(3, GameState.mode);
        assertEquals(GameState.score, GameProgress.topScores[0]);
        assertEquals("the session ends with the game", 0, GameProgress.sessionLevel);
    }

    @Test
    public void aSwapThatMakesNoLineSlidesBack() throws Exception {
        goalMode();
        board(NO_MOVE);
        // (4,2) and (4,3) are neighbours in row 4; the swap forms no line, so both keep their own
        // types and (4,2) is back at rest (512).
        swap(4, 2, 4, 3);
        host.run(500);
        assertEquals(NO_MOVE.applyAsInt(4, 2), Board.getType(4, 2));
        assertEquals(NO_MOVE.applyAsInt(4, 3), Board.getType(4, 3));
        assertEquals(512, Board.getState(4, 2));
    }

    @Test
    public void aRunOfThreeClearsFourLeavesABlastGemAndFiveAColourGem() throws Exception {
        goalMode();
        board(with(new int[][] {{1, 0}, {1, 1}, {2, 2}}));
        swap(2, 2, 1, 2);
        // Waits for state 2048 at (1,1), which the test reads as a cleared cell, before new gems
        // can fall in.
        assertTrue(host.runUntil(500, () -> Board.getState(1, 1) == 2048));
        assertEquals(2048, Board.getState(1, 2));

        // Four in a row, counting the swapped-in gem at (1,2): that gem stays type 1 and gains
        // flag 0x10000, the one CellRenderer marks first.
        board(with(new int[][] {{1, 0}, {1, 1}, {1, 3}, {2, 2}}));
        swap(2, 2, 1, 2);
        assertTrue(host.runUntil(500, () -> Board.getState(1, 1) == 2048));
        assertEquals(1, Board.getType(1, 2));
        assertTrue(Board.hasFlag(0x10000, 1, 2));

        board(with(new int[][] {{1, 0}, {1, 1}, {1, 3}, {1, 4}, {2, 2}}));
        swap(2, 2, 1, 2);
        assertTrue(host.runUntil(500, () -> Board.getState(1, 1) == 2048));
        // Five in a row leaves type 8 at (1,2), outside NO_MOVE's range of 3 to 7.
        assertEquals(8, Board.getType(1, 2));
    }

    @Test
    public void aClearBreaksTheStoneAndTheLockNextToIt() throws Exception {
        int[][] layout = new int[9][7];
        // A lock (256) at (0,1), a stone (1024) at (2,1), and a two-layer tile (4) at (8,6) that
        // keeps isPickDue false throughout.
        layout[0][1] = 256;
        layout[2][1] = 1024;
        layout[8][6] = 4;
        firstLevel(layout);
        assertTrue(host.reach(5, 6, 4000));
        board(with(new int[][] {{1, 0}, {1, 1}, {2, 2}}));
        assertTrue("the stone holds no gem", ObstacleLayer.isCellEmpty(2, 1));
        assertTrue("the lock holds its gem out of play", ObstacleLayer.isSpecial(0, 1));
        // The row-1 clear covers (1,1), whose neighbours are (0,1) above and (2,1) below, so
        // markAdjacent hits both the lock and the stone.
        swap(2, 2, 1, 2);
        assertTrue(host.runUntil(1000, () -> !ObstacleLayer.isCellEmpty(2, 1) && !ObstacleLayer.isSpecial(0, 1)));
        // Once the stone is gone its cell can hold a gem, and one falls into it and comes to rest.
        assertTrue("a gem falls into the stone's cell", host.runUntil(2000, () -> Board.getState(2, 1) == 512));
    }

    @Test
    public void everyLayoutFillsAtTheStartOfItsLevel() {
        firstLevel(firstLayout);
        assertTrue(host.reach(5, 6, 4000));
        for (int level = 0; level < LevelLayouts.layouts.length; level++) {
            GameState.level = level;
            // setPhase(1) restarts the level so that initBoard loads the layout for the current
            // level; each layout must fill with settled gems and reach phase 6 within the limit.
            GameHelper.setPhase(1); // as RETRY and NEXT start a level
            assertTrue("level " + (level + 1), host.runUntil(20000, BoardTest::filled));
        }
    }

    /** Play is on, and every cell that can hold a gem holds one, at rest. */
    private static boolean filled() {
        for (int r = 0; r < Board.rowCount; r++) {
            for (int c = 0; c < Board.columnCount; c++) {
                // A cell that can hold a gem but has type 0, or a gem that is not yet at rest,
                // means the board has not filled.
                if (!ObstacleLayer.isCellEmpty(r, c) && (Board.getType(r, c) == 0 || Board.getState(r, c) != 512)) {
                    return false;
                }
            }
        }
        return GameState.phase == 6;
    }
}
