package com.game.JewelsStar.board;

import com.dalretec.core.Services;
import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.levels.LevelLayouts;
import com.game.JewelsStar.screen.GameHelper;

/**
 * The obstacle layer under Board's gems, loaded from LevelLayouts in mode 1 and plain otherwise.
 * A cell's low byte is its ground: 0 plain, 2 a hole, 3 a tile with one layer left, 4 a tile
 * with two; a clear on a tile takes a layer off. Bit 256 is a lock that holds the gem in its
 * cell out of play, bit 1024 a stone that holds no gem, which gems fall through; a clear next to
 * them marks them with their hit bits 512 and 2048, and the cue effects then break them.
 * When a new board comes, the layer slides in from the right before gems may fall.
 */
public final class ObstacleLayer {
    private static final int HOLE = 2;
    private static final int TILE_ONE = 3;
    private static final int TILE_TWO = 4;
    private static final int LOCK = 256;
    private static final int LOCK_HIT = 512;
    private static final int STONE = 1024;
    private static final int STONE_HIT = 2048;
    private static final int SLIDE = 320;
    private static final int FRAME_CELL = 60;
    private static final int FRAME_TILE_ONE = 61;
    private static final int FRAME_TILE_TWO = 62;

    /**
     * Sized 14 by 7. A layout fills its top rows, and the rest stay plain (0).
     */
    private static final int[][] cells = new int[14][7];
    private static int slide;
    /** True once the layer has been drawn since the board was made. */
    public static boolean rendering;

    /** Makes the layer of a new board: the level's layout in mode 1, plain cells otherwise. */
    public static void initBoard() {
        for (int[] row : cells) {
            // Cleared first, so a shorter layout leaves no cells of the last board behind.
            java.util.Arrays.fill(row, 0);
        }
        if (GameState.mode == 1) {
            // The level wraps: with 30 layouts, level 31 plays layout 1.
            int[][] layout = LevelLayouts.layouts[GameState.level % LevelLayouts.layouts.length];
            for (int row = 0; row < layout.length; row++) {
                // Copies each layout row's own length, so a row shorter than 7 leaves plain cells
                // at its end.
                System.arraycopy(layout[row], 0, cells[row], 0, layout[row].length);
            }
        }
        // The layer starts 320 px right of its place; tick brings it in.
        slide = SLIDE;
        rendering = false;
    }

    /** Posts the cue event of every lock (49) and stone (50) as (row, column) at the cell. */
    public static void drawHighlights() {
        for (int row = 0; row < Board.rowCount; row++) {
            for (int col = 0; col < Board.columnCount; col++) {
                if ((cells[row][col] & LOCK) != 0) {
                    // The value is the row and the data the column; the position is the cell's
                    // place.
                    GameEngine.gameFlow.spawnEffect(49, row, col, Board.getCellX(col), Board.getCellY(row));
                }
                if ((cells[row][col] & STONE) != 0) {
                    GameEngine.gameFlow.spawnEffect(50, row, col, Board.getCellX(col), Board.getCellY(row));
                }
            }
        }
    }

    private static boolean inside(int row, int col) {
        return row >= 0 && row < Board.rowCount && col >= 0 && col < Board.columnCount;
    }

    /** No gem can stay here: a hole, or a stone. */
    public static boolean isCellEmpty(int row, int col) {
        // Ground is only the low byte, so lock and stone bits above it never turn a cell into a
        // hole.
        return (cells[row][col] & 0xff) == HOLE || (cells[row][col] & STONE) != 0;
    }

    /** A lock or stone that a clear has hit and that is breaking: gems do not fall past it. */
    public static boolean isMarked(int row, int col) {
        return (cells[row][col] & (LOCK_HIT | STONE_HIT)) != 0;
    }

    /** A lock: its gem cannot be moved or matched. */
    public static boolean isSpecial(int row, int col) {
        return (cells[row][col] & LOCK) != 0;
    }

    public static boolean isColumnEmpty(int col) {
        for (int row = 0; row < Board.rowCount; row++) {
            if (!isCellEmpty(row, col)) {
                return false;
            }
        }
        return true;
    }

    /** First row of a column that is not a hole. */
    public static int firstFilled(int col) {
        int row = 0;
        // Stops at the last row, so an all-hole column gives that row, not one past the board.
        while (row < Board.rowCount - 1 && (cells[row][col] & 0xff) == HOLE) {
            row++;
        }
        return row;
    }

    /** Last row of a column that is not a hole. */
    public static int lastFilledRow(int col) {
        int row = Board.rowCount - 1;
        while (row > 0 && (cells[row][col] & 0xff) == HOLE) {
            row--;
        }
        return row;
    }

    /** First column of a row that is not a hole. */
    public static int firstColumn(int row) {
        int col = 0;
        while (col < Board.columnCount - 1 && (cells[row][col] & 0xff) == HOLE) {
            col++;
        }
        return col;
    }

    /** Last column of a row that is not a hole. */
    public static int lastColumn(int row) {
        int col = Board.columnCount - 1;
        // As above, an all-hole row gives column 0.
        while (col > 0 && (cells[row][col] & 0xff) == HOLE) {
            col--;
        }
        return col;
    }

    /** A clear at (row, col) hits the lock or stone there and in the four cells next to it. */
    public static void markAdjacent(int row, int col) {
        hit(row, col);
        hit(row - 1, col);
        hit(row + 1, col);
        hit(row, col - 1);
        hit(row, col + 1);
    }

    private static void hit(int row, int col) {
        if (inside(row, col)) {
            if ((cells[row][col] & LOCK) != 0) {
                // Only the hit bit is added. The lock and stone bits stay until clearCellFlags
                // takes them off.
                cells[row][col] |= LOCK_HIT;
            }
            if ((cells[row][col] & STONE) != 0) {
                cells[row][col] |= STONE_HIT;
            }
        }
    }

    /** A clear takes one layer off the tile under the cell. */
    public static void countDownCell(int row, int col) {
        int ground = cells[row][col] & 0xff;
        if (ground == TILE_TWO) {
            // Adding -1 turns ground 4 into 3 and keeps the flag bits above the low byte.
            cells[row][col] += TILE_ONE - TILE_TWO;
        } else if (ground == TILE_ONE) {
            // 3 - 3 leaves ground 0, plain. Holes and plain cells are left as they are.
            cells[row][col] -= TILE_ONE;
        }
    }

    /** No tile is left under the cell. */
    public static boolean isCellReady(int row, int col) {
        int ground = cells[row][col] & 0xff;
        // Holes and plain cells count as ready, so a layout without tiles makes the pick due at
        // once.
        return ground != TILE_ONE && ground != TILE_TWO;
    }

    /** Mode 1's pick piece comes once every tile has been cleared. */
    public static boolean isPickDue() {
        for (int row = 0; row < Board.rowCount; row++) {
            for (int col = 0; col < Board.columnCount; col++) {
                if (!isCellReady(row, col)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** True while the layer slides in. */
    public static boolean isRunning() {
        return slide > 0;
    }

    public static void tick() {
        // At a step of 16, the 320 px slide ends after 20 ticks; max keeps it at 0.
        slide = Math.max(0, slide - GameHelper.scaleInt(16));
    }

    /** How far right of its place the layer still is, in pixels. */
    public static int getSlideOffset() {
        return slide;
    }

    /** Draws the ground of every cell that is not a hole. */
    public static void render() {
        // Set before drawing, even if every cell is a hole.
        rendering = true;
        for (int row = 0; row < Board.rowCount; row++) {
            for (int col = 0; col < Board.columnCount; col++) {
                int ground = cells[row][col] & 0xff;
                if (ground == HOLE) {
                    continue;
                }
                // Only x carries the slide, so the layer comes in from the right.
                int x = Board.getCellX(col) + GameState.offsetX + slide;
                int y = Board.getCellY(row) + GameState.offsetY;
                Services.sprites.draw(FRAME_CELL, x, y, 0);
                if (ground == TILE_ONE) {
                    Services.sprites.draw(FRAME_TILE_ONE, x, y, 0);
                } else if (ground == TILE_TWO) {
                    Services.sprites.draw(FRAME_TILE_TWO, x, y, 0);
                }
            }
        }
    }

    public static boolean hasFlag(int flag, int row, int col) {
        // True only if every bit of flag is set.
        return (cells[row][col] & flag) == flag;
    }

    public static void clearCellFlags(int row, int col, int flags) {
        // Only the given bits go; the ground byte stays unless flags include it.
        cells[row][col] &= ~flags;
    }
}
