/*
 * Runs the gem field used only while GameState.mode is 2: a 14 by 7 grid of packed cells, each
 * with its own pixel position. Gems fall into gaps, drop one type level per pop, and the whole
 * field scrolls upward in steps once rows 6 and 7 are cleared. start seeds the grid, and advance
 * is the per-tick gravity step that also picks the spawn tables from the running score. update
 * drives the clear, countdown and scroll sequence, shifting Board's cells in step with its own,
 * and draw paints every cell offset by the current scroll.
 */
package com.game.JewelsStar.board;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.screen.SoundPlayer;
import com.game.JewelsStar.screen.TimerHud;
import com.dalretec.core.Services;

public final class GemBoard {
    /**
     * Copied from Board in start; every loop here runs to these, not to the array sizes.
     */
    private static int cols;
    private static int rows;
    /**
     * Scroll in 16.16 fixed point, zero or negative while scrolling; getScrollOffset returns its
     * whole-pixel part.
     */
    private static int scrollOffset;
    private static int scrollRows;
    /**
     * Number of rows the next scroll moves: update sets it to 2 after rows 6 and 7 clear, or to 4
     * when rows 8 and 9 are also empty.
     */
    private static int phase;
    /**
     * Ticks left before the scroll begins, set to 90 by startCountdown and reduced by a scaled 1
     * per update.
     */
    private static int countdown;
    private static int score;
    private static int speedIndex;
    private static int tierIndex;
    private static int bonusIndex;
    private static boolean settling;
    private static int multipliers[] = { 1, 2, 3, 4 };
    /**
     * Indexed by overlay minus one, so its eight entries match overlay values 1 to 8 from
     * tierTable.
     */
    public static final int scoreTable[] = {
        300, 600, 900, 1200, 1500, 1800, 2400, 3000
    };
    // Cell value: low byte is the gem type, second byte the overlay index
    private static int gems[][] = new int[14][7];
    /**
     * Pixel X and current pixel Y of each cell; fallY runs ahead of Board.getCellY(row) while a
     * gem is dropping and is snapped to it on landing.
     */
    private static int posX[][] = new int[14][7];
    private static int fallY[][] = new int[14][7];
    /**
     * Indexed by gem type 0 to 4, the range speedTable can produce; entry 0 is never drawn because
     * draw skips empty cells.
     */
    private static final int gemImages[] = {
        -1, 194, 189, 184, 204
    };
    private static final int overlayImages[] = {
        -1, 540, 541, 544, 545, 548, 549, 552, 553
    };
    /**
     * Column 0 of each row is the score at which that row takes effect, ending in a -1 sentinel;
     * columns 1 to 10 are the gem types resetCell picks from at random.
     */
    private static final int speedTable[][] = {
        {
            20, 1, 1, 1, 1, 1, 1, 2, 2, 2, 
            2
        }, {
            40, 1, 1, 1, 1, 1, 2, 2, 2, 2, 
            2
        }, {
            60, 1, 1, 1, 1, 2, 2, 2, 2, 2, 
            3
        }, {
            80, 1, 1, 1, 2, 2, 2, 2, 2, 3, 
            3
        }, {
            100, 1, 1, 2, 2, 2, 2, 2, 3, 3, 
            3
        }, {
            120, 1, 2, 2, 2, 2, 2, 3, 3, 3, 
            3
        }, {
            140, 1, 2, 2, 2, 2, 3, 3, 3, 3, 
            3
        }, {
            160, 1, 2, 2, 2, 2, 3, 3, 3, 3, 
            3
        }, {
            180, 1, 2, 2, 2, 2, 3, 3, 3, 3, 
            4
        }, {
            200, 1, 2, 2, 2, 3, 3, 3, 3, 3, 
            4
        }, {
            220, 1, 2, 2, 2, 3, 3, 3, 3, 3, 
            4
        }, {
            240, 1, 2, 2, 2, 3, 3, 3, 3, 4, 
            4
        }, {
            260, 1, 2, 2, 2, 3, 3, 3, 3, 4, 
            4
        }, {
            280, 1, 2, 2, 3, 3, 3, 3, 3, 4, 
            4
        }, {
            300, 1, 2, 2, 3, 3, 3, 3, 4, 4, 
            4
        }, {
            320, 1, 2, 3, 3, 3, 3, 4, 4, 4, 
            4
        }, {
            340, 1, 2, 3, 3, 3, 4, 4, 4, 4, 
            4
        }, {
            -1
        }
    };
    /**
     * Same layout as speedTable, but columns 1 to 10 are overlay indices 1 to 8 for the type 1
     * gems resetCell creates.
     */
    private static final int tierTable[][] = {
        {
            50, 1, 1, 1, 1, 1, 2, 2, 2, 2, 
            2
        }, {
            100, 2, 2, 2, 2, 2, 3, 3, 3, 3, 
            3
        }, {
            150, 3, 3, 3, 3, 3, 4, 4, 4, 4, 
            4
        }, {
            200, 4, 4, 4, 4, 4, 5, 5, 5, 5, 
            5
        }, {
            250, 5, 5, 5, 5, 5, 6, 6, 6, 6, 
            6
        }, {
            300, 6, 6, 6, 6, 6, 7, 7, 7, 7, 
            7
        }, {
            350, 7, 7, 7, 7, 7, 8, 8, 8, 8, 
            8
        }, {
            -1
        }
    };
    /**
     * Each row holds a score threshold and the value getBonusValue returns once that threshold is
     * reached.
     */
    private static final int bonusTable[][] = {
        {
            80, 5
        }, {
            140, 6
        }, {
            -1
        }
    };
    
    /**
     * Outside mode 2 nothing is reset, so the grid keeps whatever it held.
     */
    public static void start() {
        if (GameState.mode != 2)
            return;
        settling = false;
        scrollOffset = 0;
        countdown = 0;
        scrollRows = 0;
        phase = 0;
        score = 0;
        speedIndex = 0;
        tierIndex = 0;
        bonusIndex = 0;
        // Must be set before fillCells, which loops over cols.
        cols = Board.columnCount;
        rows = Board.rowCount;
        fillCells(false, 0, 6);
        fillCells(true, 6, rows);
        // Rows 0 to 5 were cleared just before, so these three calls leave only columns 1 to 3 of
        // row 5 filled above the solid block starting at row 6.
        resetCell(true, 5, 1);
        resetCell(true, 5, 2);
        resetCell(true, 5, 3);
    }
    
    public static void popGem(int amount, int row, int col) {
        if (GameState.mode != 2)
            return;
        // Rows 10 and below cannot be popped, so only the upper part of the field reacts to
        // matches.
        if (row < 0 || row >= rows || col < 0 || col >= cols || row >= 10)
            return;
        if (gems[row][col] == 0)
            return;
        int type = getType(row, col);
        if (type == 0)
            return;
        // Popping lowers the gem type by amount and clamps it at 0. For example, type 3 popped with
        // amount 1 becomes type 2, and the cell is cleared only on reaching 0.
        if ((type -= amount) < 0)
            type = 0;
        SoundPlayer.queueSound(10);
        int overlay;
        // The overlay byte lives in bits 8 to 15; a nonzero one spawns an extra effect plus a
        // score effect taken from scoreTable[overlay - 1].
        if ((overlay = (gems[row][col] & 0xff00) >> 8) != 0) {
            GameEngine.gameFlow.spawnEffect(68, overlay, 0, posX[row][col], fallY[row][col]);
            GameEngine.gameFlow.spawnEffect(51, scoreTable[overlay - 1], 0, posX[row][col], fallY[row][col]);
        }
        GameEngine.gameFlow.spawnEffect(63, 0, 0, posX[row][col], fallY[row][col]);
        // Spawns randomBelow(3) + 4 particle effects, each carrying the already-lowered type.
        for (int particles = GameHelper.randomBelow(3) + 4; particles-- != 0; GameEngine.gameFlow.spawnEffect(64, type, 0, posX[row][col], fallY[row][col]));
        if (type == 0)
            resetCell(false, row, col);
        else{
            // Replaces only the low byte, so a partly popped gem keeps its overlay.
            gems[row][col] = gems[row][col] & ~0xff | type;
        }
    }

    /**
     * Positions travel with the cell value, so a gem moved here keeps its on-screen place and goes
     * on falling from there.
     */
    private static void swap(int row1, int col1, int row2, int col2) {
        int gem = gems[row1][col1];
        int x = posX[row1][col1];
        int y = fallY[row1][col1];
        gems[row1][col1] = gems[row2][col2];
        posX[row1][col1] = posX[row2][col2];
        fallY[row1][col1] = fallY[row2][col2];
        gems[row2][col2] = gem;
        posX[row2][col2] = x;
        fallY[row2][col2] = y;
    }

    /**
     * When filled is false the cell is cleared. Otherwise there is a 1-in-4 chance of type 1 with a
     * tiered overlay, else a plain type from the current speed row.
     */
    private static void resetCell(boolean filled, int row, int col) {
        // The position is snapped to the cell's rest spot even when clearing, so a later fill
        // starts at rest.
        posX[row][col] = Board.getCellX(col);
        fallY[row][col] = Board.getCellY(row);
        if (!filled) {
            gems[row][col] = 0;
        } else if (GameHelper.randomBelow(4) == 1) {
            gems[row][col] = 1;
            // The overlay is shifted into the second byte; with type 1 it forms a value such as 1
            // | (3 << 8).
            gems[row][col] |= tierTable[tierIndex][GameHelper.randomBelow(10) + 1] << 8;
        } else {
            gems[row][col] = speedTable[speedIndex][GameHelper.randomBelow(10) + 1];
        }
    }

    /**
     * Outside mode 2 every cell counts as empty; a row at or below rows counts as filled, acting
     * as the floor.
     */
    public static boolean isEmpty(int row, int col) {
        if(GameState.mode != 2)
            return true;
        if(row >= rows)
            return false;
        return gems[row][col] == 0;
    }

    public static void advance() {
        // Each table index becomes the last row whose threshold is at most score, and row 0's
        // threshold is never checked. For score 45, speedTable[1][0] = 40 is reached but 60 is
        // not, so speedIndex is 1; tierTable[1][0] = 100 and bonusTable[1][0] = 140 are not
        // reached, so tierIndex and bonusIndex stay 0.
        score = GameState.dugDepth + computeScrollRows();
        int i;
        for (i = 0; speedTable[i + 1][0] != -1 && score >= speedTable[i + 1][0]; i++);
        speedIndex = i;
        for (i = 0; tierTable[i + 1][0] != -1 && score >= tierTable[i + 1][0]; i++);
        tierIndex = i;
        for (i = 0; bonusTable[i + 1][0] != -1 && score >= bonusTable[i + 1][0]; i++);
        bonusIndex = i;
        // Let gems fall from the bottom row upwards
        for (int j = 0; j < rows; j++) {
            for (int k = 0; k < cols; k++) {
                int row;
                // Cells are visited from the bottom row up, so a gem moved into row + 1 is not
                // moved again in the same tick.
                if (gems[row = rows - 1 - j][k] == 0)
                    continue;
                // A gem only moves on to the next row after its Y has reached its own row's rest
                // position.
                fallY[row][k] += GameHelper.scaleInt(8);
                if (fallY[row][k] < Board.getCellY(row))
                    continue;
                // The swap carries fallY along, so the gem keeps falling smoothly into the empty
                // cell below; otherwise it is clamped to its rest Y.
                if (row != rows - 1 && gems[row + 1][k] == 0)
                    swap(row, k, row + 1, k);
                else{
                	fallY[row][k] = Board.getCellY(row);
                }
            }

        }
    }

    /**
     * Only fires when Board has a gem at the cell, and then pops each of the four neighbours by
     * one level; popGem drops those outside the grid or below row 9.
     */
    public static void spreadMatch(int row , int col)
    {
        if(Board.getType(row, col) == 0)
            return;
        popGem(1, row + 1, col);
        popGem(1, row - 1, col);
        popGem(1, row, col + 1);
        popGem(1, row, col - 1);
    }
    
    private static void fillCells(boolean filled, int fromRow, int toRow) {
        for (; fromRow < toRow; fromRow++) {
            for (int k = 0; k < cols; k++)
                resetCell(filled, fromRow, k);
        }

    }

    /**
     * Each cell is drawn at its current pixel position plus the screen offset and the whole-pixel
     * scroll, so the field moves as one while scrolling.
     */
    public static void draw() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (gems[i][j] == 0)
                    continue;
                int x = posX[i][j] + GameState.offsetX;
                int y = fallY[i][j] + GameState.offsetY + getScrollOffset();
                int type = getType(i, j);
                // The overlay is drawn over the gem; an overlay of 0 passes overlayImages[0],
                // which is -1.
                Services.sprites.draw(gemImages[type], x, y, 1);
                int overlay = (gems[i][j] & 0xff00) >> 8;
                Services.sprites.draw(overlayImages[overlay], x, y, 1);
            }

        }

    }

    /**
     * Returns true when every cell in rows fromRow up to, but not including, toRow is 0, and also
     * when the range is empty.
     */
    private static boolean isRowEmpty(int fromRow, int toRow) {
        for (; fromRow < toRow; fromRow++) {
            for (int k = 0; k < cols; k++)
                if (gems[fromRow][k] != 0)
                    return false;

        }

        return true;
    }

    /**
     * Returns 5 below score 140 and 6 from 140 on, following bonusIndex as last set by advance.
     */
    public static int getBonusValue() {
        return bonusTable[bonusIndex][1];
    }

    private static int getType(int row, int col) {
        return gems[row][col] & 0xff;
    }

    /**
     * Three stages: waiting until rows 6 and 7 are clear, counting down, then scrolling. Clearing
     * those rows starts the countdown, sets settling and picks a two-row scroll.
     */
    public static void update() {
        if (!settling) {
            if (isRowEmpty(6, 8)) {
                startCountdown();
                settling = true;
                GameEngine.gameFlow.sendEvent(65);
                phase = 2;
            }
            return;
        }
        // When the countdown runs out, the shake starts and event 67 or 66 is sent; if rows 8 and
        // 9 are empty too, the scroll grows to four rows.
        if (countdown > 0) {
            if ((countdown -= GameHelper.scaleInt(1)) <= 0) {
                GameHelper.startShake();
                if (isRowEmpty(8, 10)) {
                    GameEngine.gameFlow.sendEvent(67);
                    phase = 4;
                } else
                    GameEngine.gameFlow.sendEvent(66);
            }
            return;
        }
        // From here the board is scrolling, so Board input and swaps are reset and the timer is
        // paused on every tick until the scroll ends.
        Board.gridReady = false;
        TimerHud.pauseTimer();
        Board.updateSelections();
        Board.resetSwap();
        // Scroll the board up by "phase" rows (16.16 fixed point), then shift the cells
        int target;
        // The target is phase * 44 pixels in 16.16 form, so phase 2 aims for -88 px. Until
        // scrollOffset reaches it, the offset moves by scaleInt(40960) per tick and is clamped to
        // -target. Once it is there, the cells are shifted up by phase rows and scrollOffset
        // returns to 0.
        if (scrollOffset == -(target = phase * 0x2c << 16)) {
            // Rows 0 to phase are emptied in Board first, since they are the rows scrolled off the
            // top.
            for (int j = 0; j < phase + 1; j++) {
                for (int l = 0; l < cols; l++)
                    Board.emptyCell(j, l);

            }

            // Board and this grid are swapped with the same indices so both stay aligned; each row
            // k moves up into row k - phase.
            for (int k = phase + 1; k < rows; k++) {
                for (int i1 = 0; i1 < cols; i1++) {
                    Board.swapCells(k - phase, i1, k, i1);
                    swap(k - phase, i1, k, i1);
                }

            }
            // Rows 10 and below are refilled with fresh gems drawn from the current speed and tier
            // rows.
            fillCells(true, 10, rows);
            settling = false;
            // The scrolled distance is added to dugDepth before scrollOffset is zeroed, so
            // getScore does not drop across the reset.
            GameState.dugDepth += computeScrollRows();
            scrollOffset = 0;
        }
        else if ((scrollOffset -= GameHelper.scaleInt(40960)) <= -target)
            scrollOffset = -target;
    }

    /**
     * Does nothing while settling with no countdown left, so a scroll already in progress is not
     * restarted; in every other case it restarts the countdown at 90.
     */
    public static void startCountdown() {
        if (countdown == 0 && settling)
            return;
        countdown = 90;
    }

    public static boolean isSettling() {
        return settling;
    }

    public static int getScore() {
        return GameState.dugDepth + computeScrollRows();
    }

    public static int getScrollOffset() {
        // The arithmetic shift floors toward negative infinity, so a fractional negative offset
        // rounds to the next lower pixel.
        return GameState.mode != 2 ? 0 : scrollOffset >> 16;
    }

    private static int computeScrollRows() {
        // Converts scrolled pixels to depth units, truncating toward zero: an offset of -50 px
        // gives -11, which is stored in scrollRows and returned as 11.
        scrollRows = (int)((float)getScrollOffset() / 4.4F);
        return Math.abs(scrollRows);
    }
}
