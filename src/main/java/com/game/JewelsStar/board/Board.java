/*
 * Holds a match-three board in static arrays and advances it one tick per update() call, after
 * resetBoard has set the layout for GameState.mode and initLevel has emptied the grid. Each tick
 * runs these steps in order: input through handleSelection, swap animation, gravity, run detection
 * with trackRun and markRun, clearing chains in triggerCell, refill of the spawn row, the idle
 * search for a possible move, and combo timing. Each cell packs its type, its state (256 falling,
 * 512 idle, 1024 swapping, 2048 clearing) and its flag bits into one int in cellData, and keeps
 * its pixel centre in cellX and cellY. Clears spread through triggerCell into ObstacleLayer and
 * GemBoard, and a clearing cell is emptied once TileState stops reporting it active. pauseBoard
 * and the colour sweep switch off active, settled, lockCheck and gridReady, and update switches
 * them back on at its end, so they suppress work only for the rest of the current tick.
 */
package com.game.JewelsStar.board;

import com.game.JewelsStar.GameEngine;
import com.game.JewelsStar.levels.GameState;
import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.screen.PendingCells;
import com.game.JewelsStar.screen.SoundPlayer;
import com.game.JewelsStar.screen.TimerHud;
import com.dalretec.core.Services;

// Cell bits: low byte is the piece type, second byte the cell state, higher bits special flags.
public final class Board {

    /**
     * When false, a falling piece stops at its current slot instead of dropping into an empty cell
     * below.
     */
    private static boolean settled;
    /**
     * Gates the refill of the spawn row in update.
     */
    private static boolean active;
    /**
     * While true, triggerBomb removes one piece per update.
     */
    private static boolean bombArmed;
    /**
     * Gates the idle search for a possible swap in update.
     */
    private static boolean lockCheck;
    /**
     * Set when the idle search finds no possible swap. While it is set, the timer is paused, the
     * idle search is skipped, and modes 1 and 2 refill from five piece types.
     */
    private static boolean bonusPhase;
    /**
     * One-way latch: the state check in update sets it and initLevel clears it. While it is false,
     * update pauses the timer every tick.
     */
    private static boolean boardEmpty;
    /**
     * True in mode 1 once ObstacleLayer reports a pick due; from then on update tracks the type-9
     * cell each tick.
     */
    private static boolean pickPending;
    /**
     * While true, the refill skips a column whose landing slot is the chosen pick cell; otherwise
     * the refill sets it and spawns the type-9 piece there.
     */
    private static boolean pickSent;
    /**
     * Row and column chosen for the pick, then the tracked type-9 cell; -1 when there is none.
     */
    private static int selectedRow;
    private static int selectedCol;
    /**
     * -1 when idle. update fires one random clear each tick the value before its decrement is a
     * positive multiple of 32; addCombo adds 32 per clear plus one.
     */
    private static int flashTimer;
    /**
     * Piece type being swept by a type-8 swap; -1 when no sweep runs.
     */
    private static int targetColor;
    /**
     * Scaled ticks since the sweep's last clear; one clear per 8.
     */
    private static int colorTick;
    /**
     * Type of the run trackRun is counting; -1 after an unsettled cell, so such a cell can never
     * extend a run.
     */
    private static int runKind;
    /**
     * Cells in the current run minus one.
     */
    private static int runLength;
    /**
     * Limits startCombo to counting once per update; update clears it near its end.
     */
    private static boolean comboStarted;
    private static long lastActionTime;
    /**
     * Time of the last counted combo step; more than 2000 ms without one resets the combo.
     */
    private static long comboStartTime;
    /**
     * Number of updates in the current combo that contained a match.
     */
    private static int comboCount;
    /**
     * Highest count already announced, so effect 60 fires once per new peak.
     */
    private static int comboPeak;
    /**
     * Set by resetBoard and bounding every loop here; the 14 by 7 arrays cap it at 7.
     */
    public static int columnCount;
    public static int rowCount;
    /**
     * Input is read only when true. It starts false, so the first update ignores input, and
     * pauseBoard clears it for the rest of a tick.
     */
    public static boolean gridReady;
    /**
     * Set by a collected pick or by markChanged and cleared by initLevel. While true,
     * processChanged marks every piece clearing each update, and triggerCell stops right after
     * marking a cell.
     */
    public static boolean changed;
    /**
     * Selection slot, 0 or 1, that receives input. It flips when a swap starts, so a second swap
     * can be chosen while the first animates.
     */
    private static int activeSelection;
    /**
     * Pixel position of the board's top-left corner; cells are 44 px squares.
     */
    private static int boardX;
    private static int boardY;
    /**
     * Row that newly spawned pieces enter: 0, or 1 in mode 2.
     */
    private static int spawnRow;
    /**
     * A possible move found by the idle search, stored as two cells for the hint sprite.
     */
    private static boolean hasPendingSwap;
    private static int swapRow1;
    private static int swapCol1;
    private static int swapRow2;
    private static int swapCol2;
    /**
     * Scaled ticks the board has been idle. The search runs from 32 and the hint sprite shows from
     * 384; resetSwap zeroes it.
     */
    private static int idleTicks;
    /**
     * Refill types. A is indexed below 5, 6 or GemBoard.getBonusValue() depending on mode and
     * bonusPhase; B is indexed below 7 in mode 3.
     */
    private static int[] pieceTypesA;
    private static int[] pieceTypesB;
    /**
     * Flags for a special refill piece in mode 1: row clear, column clear, and the 0x80000 effect
     * flag.
     */
    private static int[] effectFlagsA;
    private static int[] effectFlagsB;
    private static int[] effectFlagsC;
    private static int[][] cellData;
    public static int[][] cellX;
    public static int[][] cellY;
    private static int[][] targetY;
    private static boolean[][] landingMarks;
    private static int[][] cooldowns;
    private static int[][] selections;
    private static final int[] bounceOffsets;
    private static int piecesSinceSpecial;
    private static int spawnLimit;
    private static final int[][] swapSprites;
    private static final int[] hintSprites;
    private static final int[] colorSprites;

    static {
        pieceTypesA = (new int[] {
                1, 2, 3, 4, 5, 6, 7
        });
        pieceTypesB = (new int[] {
                1, 2, 3, 4, 5, 6, 7
        });
        effectFlagsA = (new int[] {
                131072, 262144, 524288
        });
        // Modes 2 and 3 list row and column clear twice each, so the two are equally likely.
        effectFlagsB = (new int[] {
                131072, 131072, 262144, 262144
        });
        effectFlagsC = (new int[] {
                131072, 131072, 262144, 262144
        });
        // Sized for the largest layout (mode 2, 14 rows); the 9-row layouts use the top part. All
        // are indexed [row][col].
        cellData = new int[14][7];
        cellX = new int[14][7];
        cellY = new int[14][7];
        targetY = new int[14][7];
        // Landing slots already claimed during the current update's rebuild of targetY.
        landingMarks = new boolean[14][7];
        // Bounce countdown per cell: set to 27 on landing and lowered by scaled ticks in update.
        cooldowns = new int[14][7];
        // Two slots of five ints: mode (0 none, 1 one cell picked, 2 swapping, 3 swapping back),
        // then the first cell's row and column and the second cell's row and column.
        selections = new int[2][5];
        // Y offsets indexed by cooldown / 3.
        bounceOffsets = (new int[] {
                0, -2, -4, -2, 0, -4, -8, -4, 0
        });
        // Counts spawns since the last special-flag roll; a roll is due when it passes spawnLimit.
        piecesSinceSpecial = 0;
        spawnLimit = 0;
        // Hint-arrow frames: row 0 for a horizontal pair, row 1 for a vertical pair. The ids run
        // up and back, so the six-frame loop returns to its start.
        swapSprites = (new int[][] {
                {
                        223, 224, 225, 226, 225, 224
                }, {
                        219, 220, 221, 222, 221, 220
                }
        });
        // Two cursor frames for a picked cell.
        hintSprites = (new int[] {
                217, 218
        });
        // Fifteen frames drawn in reverse order over the pick cell.
        colorSprites = (new int[] {
                411, 412, 413, 414, 415, 416, 417, 418, 419, 420,
                421, 422, 423, 424, 425
        });
    }

    /**
     * Looks up the bounce from the cooldown. For example, cooldown 20 gives index 6 and -8,
     * cooldown 13 gives index 4 and 0, cooldown 5 gives index 1 and -2.
     */
    public static int getBounceOffset(int row, int col) {
        int offset;
        if (cooldowns[row][col] == 0) {
            offset = 0;
        } else {
            int index = cooldowns[row][col] / 3;
            offset = bounceOffsets[index];
        }
        return offset;
    }

    /**
     * Sets dimensions, board position and spawn row for modes 1 to 3; any other mode keeps the
     * previous layout. ObstacleLayer and GemBoard are set up before initLevel, which ends by
     * calling ObstacleLayer.drawHighlights.
     */
    public static void resetBoard() {
        switch (GameState.mode) {
        case 1:
            columnCount = 7;
            rowCount = 9;
            boardX = 6;
            boardY = 40;
            spawnRow = 0;
            break;
        case 2:
            columnCount = 7;
            rowCount = 14;
            boardX = 6;
            boardY = -4;
            spawnRow = 1;
            break;
        case 3:
            columnCount = 7;
            rowCount = 9;
            boardX = 6;
            boardY = 40;
            spawnRow = 0;
            break;
        default:
            break;
        }
        bonusPhase = false;
        pickPending = false;
        pickSent = false;
        selectedRow = -1;
        selectedCol = -1;
        ObstacleLayer.initBoard();
        GemBoard.start();
        resetSpawnCounter();
        initLevel();
    }


    /**
     * Queues random clears for the flash step in update, except in mode 2. From the resting -1,
     * amount 2 gives 64: the next update fires and leaves 63, it counts down to 32 and fires
     * again, and at 0 it drops to -1 without firing.
     */
    public static void addCombo(int amount) {
        if (GameState.mode != 2) {
            flashTimer = flashTimer + amount * 32 + 1;
        }
    }

    /**
     * Moves the pixel positions along with the data, so each piece keeps its drawn place while it
     * changes slot; TileState is swapped in step.
     */
    public static void swapCells(int r1, int c1, int r2, int c2) {
        int savedCell = cellData[r1][c1];
        int savedX = cellX[r1][c1];
        int savedY = cellY[r1][c1];
        cellData[r1][c1] = cellData[r2][c2];
        cellX[r1][c1] = cellX[r2][c2];
        cellY[r1][c1] = cellY[r2][c2];
        cellData[r2][c2] = savedCell;
        cellX[r2][c2] = savedX;
        cellY[r2][c2] = savedY;
        TileState.swap(r1, c1, r2, c2);
    }

    /**
     * Runs once a swap animation has finished, so the two cells already hold each other's pieces.
     */
    private static void resolveSwap(int mode, int selIndex, int r1, int c1, int r2, int c2) {
        int type1 = getType(r1, c1);
        int type2 = getType(r2, c2);
        // A type-8 piece swapped with anything but a pick piece is cleared, and its partner's type
        // starts a colour sweep.
        if (type1 == 8 && type2 != 9) {
            beginSwap(r1, c1, r2, c2);
            clearSelection(selIndex);
        } else if (type2 == 8 && type1 != 9) {
            beginSwap(r2, c2, r1, c1);
            clearSelection(selIndex);
        } else if (mode == 2 && !hasLineOfThree(r1, c1) && !hasLineOfThree(r2, c2)) {
            selections[selIndex][0] = 3;
            SoundPlayer.queueSound(2);
        } else {
            // Marks a moved piece that completed a line, so markRun can put a 4- or 5-run bonus on
            // it.
            if (hasLineOfThree(r1, c1)) {
                cellData[r1][c1] = cellData[r1][c1] | 0x800000;
            }
            if (hasLineOfThree(r2, c2)) {
                cellData[r2][c2] = cellData[r2][c2] | 0x800000;
            }
            clearSelection(selIndex);
            // Both cells go idle, so run detection later in the same update sees them.
            setState(r1, c1, 512);
            setState(r2, c2, 512);
        }
    }

    /**
     * Plays sound 14 only on a change from disarmed to armed.
     */
    public static void setBombArmed(boolean armed) {
        if (!bombArmed && armed) {
            SoundPlayer.queueSound(14);
        }
        bombArmed = armed;
    }


    /**
     * Requires every bit of flag: hasFlag(0x600000, ...) is true only when both run bits are set.
     */
    public static boolean hasFlag(int flag, int row, int col) {
        return (cellData[row][col] & flag) == flag;
    }

    /**
     * Pixel x of a column's centre. With boardX 6, column 0 gives 28 and column 6 gives 292.
     */
    public static int getCellX(int col) {
        return boardX + 22 + col * 44;
    }

    /**
     * Returns 1 for the same cell, 2 for orthogonal neighbours and 3 otherwise. For example, (2,3)
     * and (3,4) are diagonal and give 3.
     */
    private static int adjacencyOf(int r1, int c1, int r2, int c2) {
        return r1 != r2 || c1 != c2 ? Math.abs(r1 - r2) != 1 || c1 != c2 ? Math.abs(c1 - c2) != 1 || r1 != r2 ? 3 : 2
                : 2
                : 1;
    }

    /**
     * Empties every cell of the current layout and clears both selections, the hint move,
     * cooldowns and combo state. pickPending and bonusPhase keep their values.
     */
    public static void initLevel() {
        flashTimer = -1;
        targetColor = -1;
        pickSent = false;
        boardEmpty = false;
        settled = true;
        setBombArmed(false);
        changed = false;
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                emptyCell(row, col);
            }
        }
        activeSelection = 0;
        for (int slot = 0; slot < 2; slot++) {
            clearSelection(slot);
        }
        resetSwap();
        resetSpawnCounter();
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                cooldowns[row][col] = 0;
            }
        }
        comboStarted = false;
        comboCount = 0;
        comboPeak = 0;
        lastActionTime = System.currentTimeMillis();
        comboStartTime = System.currentTimeMillis();
        comboPeak = 0;
        ObstacleLayer.drawHighlights();
    }

    /**
     * Clears the flag bits 0x10000 to 0x100000, then makes the cell an idle type-9 piece snapped
     * to its slot.
     */
    public static void setPickCell(int row, int col) {
        cellData[row][col] = cellData[row][col] & 0xffe0ffff;
        setType(9, row, col);
        setState(row, col, 512);
        cellX[row][col] = getCellX(col);
        cellY[row][col] = getCellY(row);
        TileState.activate(row, col);
    }


    /**
     * Converts a pixel to a cell (with boardX 6, x = 100 gives column 94 / 44 = 2) and applies
     * action 4 (down events) or 16 (move events) to the active slot. A point off the board or on
     * an unsettled cell is ignored.
     */
    private static void handleSelection(int action, int x, int y) {
        int col;
        if (x >= boardX && x < boardX + columnCount * 44) {
            col = (x - boardX) / 44;
        } else {
            col = -1;
        }
        int row;
        if (y >= boardY && y < boardY + rowCount * 44) {
            row = (y - boardY) / 44;
        } else {
            row = -1;
        }
        if (col != -1 && row != -1 && isSettledCell(row, col)) {
            if (action == 4) {
                // A slot in mode 2 or 3 is busy animating, so presses are ignored.
                if (selections[activeSelection][0] != 0) {
                    if (selections[activeSelection][0] != 1) {
                        return;
                    }
                    int dir = adjacencyOf(selections[activeSelection][1], selections[activeSelection][2], row, col);
                    // Pressing the picked cell again keeps the selection.
                    if (dir == 1) {
                        return;
                    }
                    if (dir == 2) {
                        selections[activeSelection][0] = 2;
                        selections[activeSelection][3] = row;
                        selections[activeSelection][4] = col;
                        // Both cells enter state 1024, which makes them unsettled until
                        // resolveSwap sets them idle.
                        setState(selections[activeSelection][1], selections[activeSelection][2], 1024);
                        setState(selections[activeSelection][3], selections[activeSelection][4], 1024);
                        activeSelection = ++activeSelection % 2;
                        return;
                    }
                }
                // Reached with an empty slot or after a press on a non-adjacent cell, so the
                // selection moves to this cell.
                selections[activeSelection][0] = 1;
                selections[activeSelection][1] = row;
                selections[activeSelection][2] = col;
            } else if (action == 16 && selections[activeSelection][0] == 1) {
                int dir = adjacencyOf(selections[activeSelection][1], selections[activeSelection][2], row, col);
                if (dir != 1) {
                    if (dir == 2) {
                        selections[activeSelection][0] = 2;
                        selections[activeSelection][3] = row;
                        selections[activeSelection][4] = col;
                        setState(selections[activeSelection][1], selections[activeSelection][2], 1024);
                        setState(selections[activeSelection][3], selections[activeSelection][4], 1024);
                        activeSelection = ++activeSelection % 2;
                    }
                    if (dir == 3) {
                        clearSelection(activeSelection);
                    }
                }
            }
        }
    }

    /**
     * Pixel y of a row's centre. With boardY 40, row 0 gives 62 and row 8 gives 414.
     */
    public static int getCellY(int row) {
        return boardY + 22 + row * 44;
    }

    /**
     * Also zeroes idleTicks, so the hint timing restarts.
     */
    public static void resetSwap() {
        hasPendingSwap = false;
        swapRow1 = 0;
        swapCol1 = 0;
        swapRow2 = 0;
        swapCol2 = 0;
        idleTicks = 0;
    }

    /**
     * A zero word marks the cell empty; -1 positions mark it as having no piece to draw.
     */
    public static void emptyCell(int row, int col) {
        cellData[row][col] = 0;
        cellX[row][col] = -1;
        cellY[row][col] = -1;
        TileState.reset(row, col);
    }

    /**
     * Called for each cell along a line. Types A A A B in a row flush at the B with runLength 2,
     * so markRun marks columns 0 to 2.
     */
    private static void trackRun(int kind, int row, int col) {
        int type = getType(row, col);
        boolean valid = isSettledCell(row, col);
        if (valid && runKind == type && runKind != -1) {
            runLength++;
            // A run that reaches the last column or row has no following cell to flush it, so it
            // is flushed with a position one past the end.
            if (col == columnCount - 1 && kind == 5) {
                markRun(kind, runLength, row, col + 1);
            }
            if (row == rowCount - 1 && kind == 6) {
                markRun(kind, runLength, row + 1, col);
            }
        } else {
            markRun(kind, runLength, row, col);
            runLength = 0;
            runKind = type;
            if (!valid) {
                runKind = -1;
            }
        }
    }

    /**
     * Marks the count cells that end just before (row, col) with the horizontal (kind 5) or
     * vertical run bit.
     */
    private static void markRun(int kind, int length, int row, int col) {
        int count = length + 1;
        if (count >= 3) {
            startCombo();
            int marked = 0;
            int remaining = count;
            while (remaining != 0) {
                int cellRow;
                int cellCol;
                int flag;
                if (kind == 5) {
                    cellCol = col - remaining;
                    flag = 0x200000;
                    cellRow = row;
                } else {
                    flag = 0x400000;
                    cellRow = row - remaining;
                    cellCol = col;
                }
                remaining--;
                int[] rowData = cellData[cellRow];
                rowData[cellCol] = rowData[cellCol] | flag;
                // A 4- or 5-run bonus goes on each marked cell that carries the swapped-in marker.
                if (hasFlag(0x800000, cellRow, cellCol)) {
                    if (count == 4) {
                        addFlag(cellRow, cellCol, 0x1000000);
                    }
                    if (count >= 5) {
                        addFlag(cellRow, cellCol, 0x2000000);
                    }
                    marked = 1;
                }
                // With no swapped-in cell in the run, the bonus goes on the cell nearest (row,
                // col), the last one marked.
                if (remaining == 0 && marked == 0) {
                    if (count == 4) {
                        addFlag(cellRow, cellCol, 0x1000000);
                    }
                    if (count >= 5) {
                        addFlag(cellRow, cellCol, 0x2000000);
                    }
                }
            }
        }
    }

    /**
     * Returns -1 outside the grid, so neighbour probes at the edges never match a real type.
     */
    public static int getType(int row, int col) {
        return row >= 0 && row < rowCount && col >= 0 && col < columnCount ? cellData[row][col] & 0xff : -1;
    }

    /**
     * Drops half-made selections (mode 1) and leaves running swaps alone.
     */
    public static void updateSelections() {
        for (int slot = 0; slot < 2; slot++) {
            if (selections[slot][0] == 1) {
                clearSelection(slot);
            }
        }
    }

    private static void clearSelection(int sel) {
        for (int i = 0; i < 5; i++) {
            selections[sel][i] = 0;
        }
    }

    /**
     * Replaces only the low byte, keeping the state and flags.
     */
    private static void setType(int type, int row, int col) {
        cellData[row][col] = cellData[row][col] & 0xffffff00;
        cellData[row][col] = cellData[row][col] | type;
    }

    private static void startSwap(int row1, int col1, int row2, int col2) {
        hasPendingSwap = true;
        swapRow1 = row1;
        swapCol1 = col1;
        swapRow2 = row2;
        swapCol2 = col2;
    }

    /**
     * Scans down from the top. It remembers the last row not yet claimed by landingMarks and not
     * empty in ObstacleLayer's sense, and stops at a marked cell or where GemBoard's cell below is not
     * empty. Returns -1 when the column has no free landing slot.
     */
    private static int findLandingRow(int col) {
        int landing = -1;
        for (int row = 0; row < rowCount; row++) {
            if (!landingMarks[row][col] && !ObstacleLayer.isCellEmpty(row, col)) {
                landing = row;
            }
            // The stop test looks at the row below, so the scan ends at the first row resting on a
            // GemBoard cell that is not empty.
            if (ObstacleLayer.isMarked(row, col) || !GemBoard.isEmpty(row + 1, col)) {
                break;
            }
        }
        return landing;
    }

    public static int getState(int row, int col) {
        return row >= 0 && row < rowCount && col >= 0 && col < columnCount ? cellData[row][col] & 0xff00 : -1;
    }

    /**
     * One tick of the board. The steps depend on their order: the suppression flags cleared early
     * must hold for the refill and idle search later in the same tick, and the end of the method
     * restores them.
     */
    public static void update() {
        // The timer stays paused until the boardEmpty latch is set, and also during bonusPhase.
        if (!boardEmpty) {
            TimerHud.pauseTimer();
        }
        if (bonusPhase) {
            TimerHud.pauseTimer();
        }
        switch (GameState.mode) {
        case 1:
            if (pickPending) {
                // Tracks the first type-9 piece found column by column and draws its animation
                // over it.
                pickScan: for (int col = 0; col < columnCount; col++) {
                    for (int row = 0; row < rowCount; row++) {
                        if (getType(row, col) == 9) {
                            int x = cellX[row][col] + GameState.offsetX;
                            int y = cellY[row][col] + GameState.offsetY +
                                    getBounceOffset(row, col);
                            // Fifteen frames, each shown for two ticks, drawn in reverse.
                            int frame = GameState.frameCount / 2 % 15;
                            Services.sprites.draw(colorSprites[14 - frame], x, y, 2);
                            selectedRow = row;
                            selectedCol = col;
                            // The pick is collected once it is not mid-swap and sits on
                            // ObstacleLayer.lastFilledRow of its column. Setting changed then
                            // starts processChanged in this same tick.
                            if (getState(row, col) != 1024 &&
                                    ObstacleLayer.lastFilledRow(col) == row) {
                                emptyCell(row, col);
                                changed = true;
                                GameEngine.gameFlow.spawnEffect(53, 0, 0, getCellX(col),
                                        getCellY(row));
                                selectedRow = -1;
                                selectedCol = -1;
                            }
                            break pickScan;
                        }
                    }
                }
            } else if (ObstacleLayer.isPickDue()) {
                // pickSent is set at once, so the refill skips the chosen slot until the pick is
                // placed there.
                pickPending = true;
                pickSent = true;
                int col = 0;
                // Starts at a random column and takes the first one that ObstacleLayer does not report
                // empty, wrapping round. If every column is empty, col ends as the one before
                // startCol.
                int startCol = GameHelper.randomBelow(columnCount);
                for (int offset = 0; offset < columnCount; offset++) {
                    col = (offset + startCol) % columnCount;
                    if (!ObstacleLayer.isColumnEmpty(col)) {
                        break;
                    }
                }
                // The chosen cell is the first row ObstacleLayer does not report empty. Effect 52
                // is given the column and row, not pixel coordinates.
                for (int row = 0; row < rowCount; row++) {
                    if (!ObstacleLayer.isCellEmpty(row, col)) {
                        selectedRow = row;
                        selectedCol = col;
                        GameEngine.gameFlow.spawnEffect(52, 0, 0, col, row);
                        break;
                    }
                }
            }
            processChanged();
            triggerBomb();
            break;
        case 2:
            GemBoard.update();
            triggerBomb();
            break;
        case 3:
            processChanged();
            triggerBomb();
            break;
        default:
            break;
        }
        if (targetColor != -1) {
            // A sweep halts falling, refill and the idle search for the rest of this tick.
            active = false;
            settled = false;
            lockCheck = false;
            // One same-type cell is cleared per 8 scaled ticks; a full scan without a match ends
            // the sweep.
            if ((colorTick = colorTick + GameHelper.scaleInt(1)) >= 8) {
                colorTick = 0;
                int startRow = GameHelper.randomBelow(rowCount);
                int startCol = GameHelper.randomBelow(columnCount);
                int rowStep = 0;
                findHint: while (true) {
                    if (rowStep >= rowCount) {
                        targetColor = -1;
                        break;
                    }
                    for (int colStep = 0; colStep < columnCount; colStep++) {
                        int row = (rowStep + startRow) % rowCount;
                        int col = (colStep + startCol) % columnCount;
                        if (getType(row, col) == targetColor && isSettledCell(row, col)) {
                            hintCell(row, col);
                            break findHint;
                        }
                    }
                    rowStep++;
                }
            }
        }
        int row;
        int col;
        // Landing claims are rebuilt from scratch every tick.
        for (row = 0; row < rowCount; row++) {
            for (col = 0; col < columnCount; col++) {
                landingMarks[row][col] = false;
                targetY[row][col] = -1;
            }
        }
        // Walks the pieces from the bottom, so lower pieces claim lower slots. With two pieces
        // above two free slots, the lower piece claims the lower slot, and the next call returns
        // the slot above it because the first is now marked.
        for (row = 0; row < rowCount; row++) {
            for (col = 0; col < columnCount; col++) {
                int bottomRow = rowCount - 1 - row;
                int landing = findLandingRow(col);
                if (getType(bottomRow, col) != 0 && landing != -1) {
                    landingMarks[landing][col] = true;
                    targetY[bottomRow][col] = getCellY(landing);
                }
            }
        }
        // During a pick, input is blocked while no type-9 cell is tracked (selectedRow -1).
        if (gridReady && (!pickPending || selectedRow != -1)) {
            for (int idx = 0; idx < PendingCells.downCount(); idx++) {
                if (PendingCells.isDown(idx)) {
                    handleSelection(4, PendingCells.getDownX(idx), PendingCells.getDownY(idx));
                }
            }
            for (int idx = 0; idx < PendingCells.moveCount(); idx++) {
                if (PendingCells.isMoved(idx)) {
                    handleSelection(16, PendingCells.getMoveX(idx), PendingCells.getMoveY(idx));
                }
            }
        }
        // Slides both cells of each swapping slot toward each other by scaleInt(4) per tick. In
        // mode 1, columns 2 and 3 sit at x 116 and 160, so at 4 px per tick the swap completes
        // after 11 ticks.
        for (int slot = 0; slot < 2; slot++) {
            int mode = selections[slot][0];
            if (mode == 2 || mode == 3) {
                int row1 = selections[slot][1];
                int col1 = selections[slot][2];
                int row2 = selections[slot][3];
                int col2 = selections[slot][4];
                if (col1 < col2) {
                    cellX[row1][col1] = cellX[row1][col1] + GameHelper.scaleInt(4);
                    cellX[row2][col2] = cellX[row2][col2] - GameHelper.scaleInt(4);
                    // Once either piece reaches the other's slot, both snap there and swapCells
                    // exchanges them. Afterwards each piece's x matches its new slot, so a mode-3
                    // reverse swap can run the same loop again.
                    if (cellX[row1][col1] >= getCellX(col1 + 1) ||
                            cellX[row2][col2] <= getCellX(col2 - 1)) {
                        cellX[row1][col1] = getCellX(col1 + 1);
                        cellX[row2][col2] = getCellX(col2 - 1);
                        swapCells(row1, col1, row2, col2);
                        resolveSwap(mode, slot, row1, col1, row2, col2);
                    }
                } else if (col1 > col2) {
                    cellX[row1][col1] = cellX[row1][col1] - GameHelper.scaleInt(4);
                    cellX[row2][col2] = cellX[row2][col2] + GameHelper.scaleInt(4);
                    if (cellX[row1][col1] <= getCellX(col1 - 1) ||
                            cellX[row2][col2] >= getCellX(col2 + 1)) {
                        cellX[row1][col1] = getCellX(col1 - 1);
                        cellX[row2][col2] = getCellX(col2 + 1);
                        swapCells(row1, col1, row2, col2);
                        resolveSwap(mode, slot, row1, col1, row2, col2);
                    }
                } else if (row1 < row2) {
                    cellY[row1][col1] = cellY[row1][col1] + GameHelper.scaleInt(4);
                    cellY[row2][col2] = cellY[row2][col2] - GameHelper.scaleInt(4);
                    if (cellY[row1][col1] >= getCellY(row1 + 1) || cellY[row2][col2] <= getCellY(row2 - 1)) {
                        cellY[row1][col1] = getCellY(row1 + 1);
                        cellY[row2][col2] = getCellY(row2 - 1);
                        swapCells(row1, col1, row2, col2);
                        resolveSwap(mode, slot, row1, col1, row2, col2);
                    }
                } else if (row1 > row2) {
                    cellY[row1][col1] = cellY[row1][col1] - GameHelper.scaleInt(4);
                    cellY[row2][col2] = cellY[row2][col2] + GameHelper.scaleInt(4);
                    if (cellY[row1][col1] <= getCellY(row1 - 1) || cellY[row2][col2] >= getCellY(row2 + 1)) {
                        cellY[row1][col1] = getCellY(row1 - 1);
                        cellY[row2][col2] = getCellY(row2 + 1);
                        swapCells(row1, col1, row2, col2);
                        resolveSwap(mode, slot, row1, col1, row2, col2);
                    }
                }
            }
        }
        // Gravity runs bottom-up, so a piece moved into the row below is not moved again this tick
        // and lower pieces clear the way first.
        for (int scanRow = 0; scanRow < rowCount; scanRow++) {
            for (int scanCol = 0; scanCol < columnCount; scanCol++) {
                row = rowCount - 1 - scanRow;
                col = scanCol;
                if (getType(row, col) != 0) {
                    int state = getState(row, col);
                    // Idle pieces go through here too: each tick they are moved down, then snapped
                    // back unless they can drop, so support is rechecked every tick.
                    if (state == 512 || state == 256) {
                        cellY[row][col] = cellY[row][col] + GameHelper.scaleInt(8);
                        setState(row, col, 256);
                        if (cellY[row][col] >= getCellY(row)) {
                            // A piece drops one row only when the cell below is fully empty, it is
                            // still above its claimed slot, and no sweep or pause has cleared
                            // settled.
                            if (row != rowCount - 1 && cellData[row + 1][col] == 0 &&
                                    cellY[row][col] < targetY[row][col] && settled) {
                                swapCells(row, col, row + 1, col);
                            } else {
                                cellY[row][col] = getCellY(row);
                                setState(row, col, 512);
                                // Only a piece that was falling when the tick began gets the
                                // 27-tick bounce and sound 0.
                                if (state == 256) {
                                    cooldowns[row][col] = 27;
                                    SoundPlayer.queueSound(0);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Sets the boardEmpty latch. Modes 1 and 3 set it when pieces exist and none is falling,
        // or when a clearing cell is met before any falling one. Mode 2 looks only at rows from 1
        // where GemBoard reports empty, and stops at an empty or falling cell.
        stateCheck: switch (GameState.mode) {
        case 1:
        case 3:
            int hasPieces = 0;
            if (!boardEmpty) {
                for (row = 0; row < rowCount; row++) {
                    for (col = 0; col < columnCount; col++) {
                        if (getType(row, col) != 0) {
                            hasPieces = 1;
                            if (getState(row, col) == 256) {
                                break stateCheck;
                            }
                            if (getState(row, col) == 2048) {
                                bonusPhase = false;
                                boardEmpty = true;
                                break stateCheck;
                            }
                        }
                    }
                }
                if (hasPieces != 0) {
                    bonusPhase = false;
                    boardEmpty = true;
                }
            }
            break;
        case 2:
            if (!boardEmpty) {
                for (row = 1; row < rowCount; row++) {
                    for (col = 0; col < columnCount; col++) {
                        if (GemBoard.isEmpty(row, col)) {
                            if (getType(row, col) == 0 || getState(row, col) == 256) {
                                break stateCheck;
                            }
                            if (getState(row, col) == 2048) {
                                bonusPhase = false;
                                boardEmpty = true;
                                break stateCheck;
                            }
                        }
                    }
                }
                bonusPhase = false;
                boardEmpty = true;
            }
            break;
        default:
            break;
        }
        // Bounce cooldowns run down by scaled ticks and are clamped at zero.
        for (row = 0; row < rowCount; row++) {
            for (col = 0; col < columnCount; col++) {
                if (cooldowns[row][col] != 0) {
                    cooldowns[row][col] -= GameHelper.scaleInt(1);
                    if (cooldowns[row][col] < 0) {
                        cooldowns[row][col] = 0;
                    }
                }
            }
        }
        // Rows are scanned first, then columns. A cell in both a horizontal and a vertical run
        // ends with both run bits.
        for (row = 0; row < rowCount; row++) {
            runLength = 0;
            runKind = -1;
            for (col = 0; col < columnCount; col++) {
                trackRun(5, row, col);
            }
        }
        for (col = 0; col < columnCount; col++) {
            runLength = 0;
            runKind = -1;
            for (row = 0; row < rowCount; row++) {
                trackRun(6, row, col);
            }
        }
        for (row = 0; row < rowCount; row++) {
            for (col = 0; col < columnCount; col++) {
                if (getState(row, col) != 2048) {
                    // A 4-run bonus turns the piece into a blast piece (0x10000), which stays on
                    // the board instead of clearing.
                    if (hasFlag(0x1000000, row, col)) {
                        addCombo(1);
                        cellData[row][col] = cellData[row][col] & 0xfeffffff;
                        cellData[row][col] = cellData[row][col] & 0xff9fffff;
                        cellData[row][col] = cellData[row][col] | 0x10000;
                    } else if (hasFlag(0x2000000, row, col)) {
                        addCombo(2);
                        cellData[row][col] = cellData[row][col] & 0xfdffffff;
                        cellData[row][col] = cellData[row][col] & 0xff9fffff;
                        setType(8, row, col);
                    } else {
                        // A crossing of a horizontal and a vertical run becomes type 8 if the cell
                        // has no flags; otherwise it clears like any run cell.
                        if (hasFlag(0x600000, row, col)) {
                            addCombo(2);
                            if (getFlags(row, col) == 0) {
                                cellData[row][col] = cellData[row][col] & 0xff9fffff;
                                setType(8, row, col);
                                continue;
                            }
                        }
                        if (hasFlag(0x200000, row, col)) {
                            triggerCell(row, col);
                        }
                        if (hasFlag(0x400000, row, col)) {
                            triggerCell(row, col);
                        }
                    }
                } else if (!TileState.isActive(row, col)) {
                    emptyCell(row, col);
                }
            }
        }
        // Refills empty spawn-row cells in columns that still have a landing slot, and only when
        // the board is active and ObstacleLayer has no animation running.
        if (active && !ObstacleLayer.isRunning()) {
            for (col = 0; col < columnCount; col++) {
                // A spawn-row cell is refilled only when it is empty and its column still has a
                // landing slot.
                if (cellData[spawnRow][col] == 0 && findLandingRow(col) != -1) {
                    int pieceType = -1;
                    if (pickPending) {
                        // The pick piece replaces the normal spawn only in the column whose
                        // landing slot is the chosen cell.
                        int landing = findLandingRow(col);
                        if (selectedRow == landing && selectedCol == col) {
                            if (pickSent) {
                                continue;
                            }
                            pickSent = true;
                            pieceType = 9;
                        }
                    }
                    if (pieceType == -1) {
                        pieceType = -1;
                        // Mode 1 draws types 1 to 6, or 1 to 5 in bonusPhase. Mode 2 uses the
                        // bound from GemBoard.getBonusValue(), or 5 in bonusPhase. Mode 3 draws
                        // types 1 to 7.
                        switch (GameState.mode) {
                        case 1:
                            if (bonusPhase) {
                                pieceType = pieceTypesA[GameHelper.randomBelow(5)];
                            } else {
                                pieceType = pieceTypesA[GameHelper.randomBelow(6)];
                            }
                            break;
                        case 2:
                            if (bonusPhase) {
                                pieceType = pieceTypesA[GameHelper.randomBelow(5)];
                            } else {
                                pieceType = pieceTypesA[GameHelper.randomBelow(GemBoard.getBonusValue())];
                            }
                            break;
                        case 3:
                            pieceType = pieceTypesB[GameHelper.randomBelow(7)];
                            break;
                        default:
                            break;
                        }
                    }
                    setType(pieceType, spawnRow, col);
                    setState(spawnRow, col, 256);
                    cellX[spawnRow][col] = getCellX(col);
                    // A new piece above a falling one starts exactly one cell (44 px) above it, so
                    // a falling column stays packed; otherwise it starts one cell above its slot.
                    if (cellData[spawnRow + 1][col] != 0 &&
                            getState(spawnRow + 1, col) == 256) {
                        cellY[spawnRow][col] = cellY[spawnRow + 1][col] - 44;
                    } else {
                        cellY[spawnRow][col] = getCellY(spawnRow) - 44;
                    }
                    TileState.activate(spawnRow, col);
                    // After resetSpawnCounter the counter is 0, so the 21st spawn takes it to 21,
                    // which exceeds 20. That resets the counter and adds a flag when
                    // randomBelow(3) returns 1.
                    if (++piecesSinceSpecial > spawnLimit) {
                        resetSpawnCounter();
                        if (GameHelper.randomBelow(3) == 1) {
                            switch (GameState.mode) {
                            case 1:
                                addFlag(spawnRow, col, effectFlagsA[GameHelper.randomBelow(3)]);
                                break;
                            case 2:
                                addFlag(spawnRow, col, effectFlagsB[GameHelper.randomBelow(4)]);
                                break;
                            case 3:
                                addFlag(spawnRow, col, effectFlagsC[GameHelper.randomBelow(4)]);
                                break;
                            default:
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The idle search runs only outside bonusPhase, when no pause or sweep happened this tick,
        // and while ObstacleLayer has no animation running.
        if (!bonusPhase && lockCheck && !ObstacleLayer.isRunning()) {
            boolean busy = false;
            idleCheck: for (row = 0; row < rowCount; row++) {
                for (col = 0; col < columnCount; col++) {
                    int state = getState(row, col);
                    // Any clearing, falling or swapping cell counts as busy and restarts the idle
                    // count through resetSwap.
                    if (state == 2048 || state == 256 || state == 1024) {
                        resetSwap();
                        busy = true;
                        break idleCheck;
                    }
                }
            }
            if (!busy) {
                idleTicks = idleTicks + GameHelper.scaleInt(1);
                // The search starts after 32 scaled idle ticks, from a random cell, and wraps
                // round.
                if (!hasPendingSwap && idleTicks >= 32) {
                    int startRow = GameHelper.randomBelow(rowCount);
                    int startCol = GameHelper.randomBelow(columnCount);
                    int rowStep = 0;
                    swapSearch: while (true) {
                        // A full scan without a possible move sets bonusPhase and sends event 54.
                        if (rowStep >= rowCount) {
                            bonusPhase = true;
                            GameEngine.gameFlow.sendEvent(54);
                            break;
                        }
                        for (int colStep = 0; colStep < columnCount; colStep++) {
                            row = (rowStep + startRow) % rowCount;
                            col = (colStep + startCol) % columnCount;
                            // A type-8 piece always makes a move, so the search stops without
                            // storing a hint.
                            if (getType(row, col) == 8) {
                                break swapSearch;
                            }
                            if (cellData[row][col] != 0 &&
                                    getState(row, col) == 512 &&
                                    isSettledCell(row, col)) {
                                int left = getType(row, col - 1);
                                int right = getType(row, col + 1);
                                int up = getType(row - 1, col);
                                int down = getType(row + 1, col);
                                // Unsettled neighbours are set to -1 so they cannot take part in a
                                // pattern.
                                if (!isSettledCell(row, col - 1)) {
                                    left = -1;
                                }
                                if (!isSettledCell(row, col + 1)) {
                                    right = -1;
                                }
                                if (!isSettledCell(row - 1, col)) {
                                    up = -1;
                                }
                                if (!isSettledCell(row + 1, col)) {
                                    down = -1;
                                }
                                int left2 = getType(row, col - 2);
                                int right2 = getType(row, col + 2);
                                int up2 = getType(row - 2, col);
                                int down2 = getType(row + 2, col);
                                if (!isSettledCell(row, col - 2)) {
                                    left2 = -1;
                                }
                                if (!isSettledCell(row, col + 2)) {
                                    right2 = -1;
                                }
                                if (!isSettledCell(row - 2, col)) {
                                    up2 = -1;
                                }
                                if (!isSettledCell(row + 2, col)) {
                                    down2 = -1;
                                }
                                // Each test finds a neighbour whose type would complete three if
                                // moved into this cell. If left and right are both type 3 and the
                                // cell above is type 3, swapping with the cell above puts a 3
                                // between them.
                                boolean swapped = false;
                                if (left == right && left != -1) {
                                    if (left == up) {
                                        startSwap(row, col, row - 1, col);
                                        swapped = true;
                                    } else if (left == down) {
                                        startSwap(row, col, row + 1, col);
                                        swapped = true;
                                    }
                                }
                                if (!swapped && up == down && up != -1) {
                                    if (up == left) {
                                        startSwap(row, col, row, col - 1);
                                        swapped = true;
                                    } else if (up == right) {
                                        startSwap(row, col, row, col + 1);
                                        swapped = true;
                                    }
                                }
                                if (!swapped && left == left2 && left != -1) {
                                    if (left == right) {
                                        startSwap(row, col, row, col + 1);
                                        swapped = true;
                                    } else if (left == up) {
                                        startSwap(row, col, row - 1, col);
                                        swapped = true;
                                    } else if (left == down) {
                                        startSwap(row, col, row + 1, col);
                                        swapped = true;
                                    }
                                }
                                if (!swapped && right == right2 && right != -1) {
                                    if (right == left) {
                                        startSwap(row, col, row, col - 1);
                                        swapped = true;
                                    } else if (right == up) {
                                        startSwap(row, col, row - 1, col);
                                        swapped = true;
                                    } else if (right == down) {
                                        startSwap(row, col, row + 1, col);
                                        swapped = true;
                                    }
                                }
                                if (!swapped && up == up2 && up != -1) {
                                    if (up == down) {
                                        startSwap(row, col, row + 1, col);
                                        swapped = true;
                                    } else if (up == left) {
                                        startSwap(row, col, row, col - 1);
                                        swapped = true;
                                    } else if (up == right) {
                                        startSwap(row, col, row, col + 1);
                                        swapped = true;
                                    }
                                }
                                if (!swapped && down == down2 && down != -1) {
                                    if (down == up) {
                                        startSwap(row, col, row - 1, col);
                                        swapped = true;
                                    } else if (down == left) {
                                        startSwap(row, col, row, col - 1);
                                        swapped = true;
                                    } else if (down == right) {
                                        startSwap(row, col, row, col + 1);
                                        swapped = true;
                                    }
                                }
                                if (swapped) {
                                    break swapSearch;
                                }
                            }
                        }
                        rowStep++;
                    }
                }
            }
        }
        // The hint sprite appears from 384 idle ticks, and the hint is dropped if either of its
        // cells is no longer settled.
        if (idleTicks >= 384) {
            if (hasPendingSwap) {
                if (!isSettledCell(swapRow1, swapCol1)) {
                    resetSwap();
                }
                if (!isSettledCell(swapRow2, swapCol2)) {
                    resetSwap();
                }
            }
            if (hasPendingSwap) {
                int frame = GameState.frameCount / 3 % 6;
                int x1 = cellX[swapRow1][swapCol1];
                int y1 = cellY[swapRow1][swapCol1];
                int x2 = cellX[swapRow2][swapCol2];
                int y2 = cellY[swapRow2][swapCol2];
                // A horizontal pair is drawn at the midpoint x on the first cell's row; a vertical
                // pair at the second cell's x and the midpoint y.
                if (swapRow1 == swapRow2) {
                    Services.sprites.draw(swapSprites[0][frame],
                            (x1 + x2) / 2, y1, 3);
                } else {
                    Services.sprites.draw(swapSprites[1][frame],
                            x2, (y1 + y2) / 2, 3);
                }
            }
        }
        // For each slot holding one picked cell, the cursor is drawn at the cell stored in the
        // active slot, alternating frames every 8 ticks.
        for (int slot = 0; slot < 2; slot++) {
            if (selections[slot][0] == 1) {
                row = selections[activeSelection][1];
                col = selections[activeSelection][2];
                int frame = GameState.frameCount / 8 % 2;
                Services.sprites.draw(hintSprites[frame],
                        cellX[row][col], cellY[row][col], 3);
            }
        }
        if (flashTimer != -1 && flashTimer-- % 32 == 0 && flashTimer > 0) {
            int startRow = GameHelper.randomBelow(rowCount);
            int startCol = GameHelper.randomBelow(columnCount);
            row = 0;
            flashSearch: while (true) {
                if (row >= rowCount) {
                    // Reached when the first pass found nothing. During a pick, it looks for a
                    // settled idle cell below the first type-9 piece, from pickStart to
                    // ObstacleLayer.lastFilledRow of that column. If that range is empty, no clear
                    // happens this time.
                    int pickFound = 0;
                    int pickStart = 0;
                    int pickSpan = 0;
                    int pickOffset = 0;
                    if (pickPending) {
                        for (col = 0; col < columnCount; col++) {
                            for (row = 0; row < rowCount; row++) {
                                if (pickFound == 0) {
                                    if (getType(row, col) == 9) {
                                        pickStart = row + 1;
                                        pickSpan = ObstacleLayer.lastFilledRow(col) - pickStart;
                                        if (pickSpan < 0) {
                                            break flashSearch;
                                        }
                                        pickOffset = GameHelper.randomBelow(pickSpan);
                                        pickFound = 1;
                                    }
                                } else {
                                    // Rows wrap within the range below the pick. With the pick at
                                    // row 2 and last filled row 6: pickStart 3, pickSpan 3, and
                                    // offset 1 visits rows 4, 5, 6, 3.
                                    int r = (row - pickStart + pickOffset) %
                                                    (pickSpan + 1) +
                                                    pickStart;
                                    if (isSettledCell(r, col) && getState(r, col) == 512) {
                                        hintCell(r, col);
                                        break flashSearch;
                                    }
                                }
                            }
                            if (pickFound != 0) {
                                break;
                            }
                        }
                    }
                    // Last resort: any settled idle cell that is not a pick piece, from a random
                    // start.
                    for (int rowStep = 0; rowStep < rowCount; rowStep++) {
                        for (int colStep = 0; colStep < columnCount; colStep++) {
                            int r = (rowStep + startRow) % rowCount;
                            int c = (colStep + startCol) % columnCount;
                            if (isSettledCell(r, c) && getState(r, c) == 512 &&
                                    getType(r, c) != 9) {
                                hintCell(r, c);
                                break flashSearch;
                            }
                        }
                    }
                    break;
                }
                // The first choice is a settled idle cell that ObstacleLayer does not report as ready.
                for (col = 0; col < columnCount; col++) {
                    int cellRow = (row + startRow) % rowCount;
                    int cellCol = (col + startCol) % columnCount;
                    if (isSettledCell(cellRow, cellCol) &&
                            getState(cellRow, cellCol) == 512 &&
                            !ObstacleLayer.isCellReady(cellRow, cellCol) &&
                            getType(cellRow, cellCol) != 9) {
                        hintCell(cellRow, cellCol);
                        break flashSearch;
                    }
                }
                row++;
            }
        }
        // A combo step counts only when it falls within 2000 ms of the previous one; past that,
        // count and peak reset.
        comboStarted = false;
        if ((lastActionTime = System.currentTimeMillis()) -
                comboStartTime > 2000L) {
            comboCount = 0;
            comboPeak = 0;
        }
        // Three consecutive matching steps give count 3, which exceeds the peak, so effect 60
        // fires with value 1; each later step fires again with value count - 2.
        if (comboCount > comboPeak && (comboPeak = comboCount) >= 3) {
            GameEngine.gameFlow.spawnEffect(60, comboPeak - 2, 0, 160, 240);
        }
        // TileState advances before the suppression flags and gridReady are restored for the next
        // tick.
        TileState.updateAll();
        active = true;
        settled = true;
        lockCheck = true;
        gridReady = true;
    }

    /**
     * Replaces only the state byte.
     */
    private static void setState(int row, int col, int state) {
        cellData[row][col] = cellData[row][col] & 0xffff00ff;
        cellData[row][col] = cellData[row][col] | state;
    }

    /**
     * Clears the type-8 piece at (r1, c1) and starts a sweep of (r2, c2)'s type. colorTick is
     * zeroed, so the first sweep clear comes 8 ticks later.
     */
    private static void beginSwap(int r1, int c1, int r2, int c2) {
        startCombo();
        setState(r1, c1, 512);
        setState(r2, c2, 512);
        triggerCell(r1, c1);
        targetColor = getType(r2, c2);
        colorTick = 0;
    }

    public static void markChanged() {
        changed = true;
    }

    /**
     * Clears one cell and spreads the clear. Each pass handles (row, col); a blast that ends with
     * a settled lower-left neighbour continues the loop there instead of recursing.
     */
    private static void triggerCell(int row, int col) {
        for (; row >= 0 && row < rowCount && col >= 0 && col < columnCount;
                row++, col--) {
            ObstacleLayer.markAdjacent(row, col);
            if (GameState.mode == 2) {
                GemBoard.spreadMatch(row, col);
                GemBoard.startCountdown();
            }
            // Only an idle non-pick cell is cleared. It becomes 2048 before any recursion, so
            // chains stop at cells already clearing.
            if (getState(row, col) != 512 || getType(row, col) == 9) {
                return;
            }
            setState(row, col, 2048);
            ObstacleLayer.countDownCell(row, col);
            SoundPlayer.queueSound(1);
            // While changed is set, a cell is only marked clearing, with no score effect and no
            // chaining.
            if (changed) {
                break;
            }
            switch (GameState.mode) {
            case 1:
            case 3:
                // Score effect in modes 1 and 3: 10 times comboCount, or 10 when the count is 0;
                // comboCount 4 gives 40.
                GameEngine.gameFlow.spawnEffect(51, (comboCount == 0 ? 1 : comboCount) * 10,
                        0,
                        getCellX(col),
                        getCellY(row));
                break;
            default:
                break;
            }
            if (changed) {
                break;
            }
            // A blast piece (0x10000) skips the row, column and 0x80000 handling and goes to the
            // 3x3 blast below.
            if (!hasFlag(0x10000, row, col)) {
                if (hasFlag(0x20000, row, col)) {
                    // A row-clear piece clears every cell of its row, then reports extents:
                    // ObstacleLayer's bounds in mode 1, and 0 to 6 in the other modes.
                    for (int fillCol = 0; fillCol < columnCount; fillCol++) {
                        GemBoard.popGem(2, row, fillCol);
                        triggerCell(row, fillCol);
                    }
                    switch (GameState.mode) {
                    case 1:
                        GameEngine.gameFlow.spawnEffect(46, ObstacleLayer.firstColumn(row), ObstacleLayer.lastColumn(row),
                                getCellX(col),
                                getCellY(row));
                        return;
                    case 2:
                        GameEngine.gameFlow.spawnEffect(46, 0, 6, getCellX(col), getCellY(row));
                        return;
                    case 3:
                        GameEngine.gameFlow.spawnEffect(46, 0, 6, getCellX(col), getCellY(row));
                        return;
                    default:
                        return;
                    }
                }
                if (hasFlag(0x40000, row, col)) {
                    // A column-clear piece clears every cell of its column, reporting
                    // ObstacleLayer's filled range in mode 1, and 0 to 8 in the other modes.
                    for (int fillRow = 0; fillRow < rowCount; fillRow++) {
                        GemBoard.popGem(2, fillRow, col);
                        triggerCell(fillRow, col);
                    }
                    switch (GameState.mode) {
                    case 1:
                        GameEngine.gameFlow.spawnEffect(47, ObstacleLayer.firstFilled(col), ObstacleLayer.lastFilledRow(col),
                                getCellX(col),
                                getCellY(row));
                        return;
                    case 2:
                        GameEngine.gameFlow.spawnEffect(47, 0, 8, getCellX(col), getCellY(row));
                        return;
                    case 3:
                        GameEngine.gameFlow.spawnEffect(47, 0, 8, getCellX(col), getCellY(row));
                        return;
                    default:
                        return;
                    }
                }
                if (!hasFlag(0x100000, row, col) && hasFlag(0x80000, row, col)) {
                    GameEngine.gameFlow.spawnEffect(58, 0, 0, getCellX(col), getCellY(row));
                }
                // A plain or 0x80000 cell ends the chain here.
                break;
            }
            GameEngine.gameFlow.spawnEffect(44, 0, 0, getCellX(col), getCellY(row));
            // The blast bit is dropped before the 3x3 clear, so this cell cannot blast twice.
            cellData[row][col] = cellData[row][col] & 0xfffeffff;
            if (GameState.mode == 2) {
                GemBoard.popGem(2, row - 1, col + 1);
                GemBoard.popGem(2, row - 1, col + 0);
                GemBoard.popGem(2, row - 1, col - 1);
                GemBoard.popGem(2, row + 0, col + 1);
                GemBoard.popGem(2, row + 0, col + 0);
                GemBoard.popGem(2, row + 0, col - 1);
                GemBoard.popGem(2, row + 1, col + 1);
                GemBoard.popGem(2, row + 1, col + 0);
                GemBoard.popGem(2, row + 1, col - 1);
            }
            // Blast the surrounding 3x3 area; the lower-left neighbour is handled by the next loop pass.
            if (isSettledCell(row - 1, col + 0)) {
                triggerCell(row - 1, col + 0);
            }
            if (isSettledCell(row - 1, col + 1)) {
                triggerCell(row - 1, col + 1);
            }
            if (isSettledCell(row - 1, col - 1)) {
                triggerCell(row - 1, col - 1);
            }
            if (isSettledCell(row + 0, col + 0)) {
                triggerCell(row + 0, col + 0);
            }
            if (isSettledCell(row + 0, col + 1)) {
                triggerCell(row + 0, col + 1);
            }
            if (isSettledCell(row + 0, col - 1)) {
                triggerCell(row + 0, col - 1);
            }
            if (isSettledCell(row + 1, col + 0)) {
                triggerCell(row + 1, col + 0);
            }
            if (isSettledCell(row + 1, col + 1)) {
                triggerCell(row + 1, col + 1);
            }
            if (!isSettledCell(row + 1, col - 1)) {
                break;
            }
        }
    }

    /**
     * A piece holds at most one flag in 0x1f0000, and type 8 takes none; later calls on such a
     * cell do nothing.
     */
    private static void addFlag(int row, int col, int flag) {
        if (getType(row, col) != 8 && getFlags(row, col) == 0) {
            cellData[row][col] = cellData[row][col] | flag;
        }
    }

    /**
     * Suppresses refill, falling, the idle search and input until the end of the current update.
     */
    private static void pauseBoard() {
        active = false;
        settled = false;
        lockCheck = false;
        gridReady = false;
    }

    /**
     * A cell counts as settled only when it is in the grid, not special or marked in ObstacleLayer, not
     * empty, and idle (512).
     */
    private static boolean isSettledCell(int row, int col) {
        return row >= 0 && row < rowCount && col >= 0 && col < columnCount && !ObstacleLayer.isSpecial(row, col) &&
                !ObstacleLayer.isMarked(row, col) && cellData[row][col] != 0 && getState(row, col) == 512;
    }

    /**
     * While changed is set, every update pauses the board and marks each piece clearing, from a
     * random start.
     */
    private static void processChanged() {
        if (changed) {
            pauseBoard();
            int startRow = GameHelper.randomBelow(rowCount);
            int startCol = GameHelper.randomBelow(columnCount);
            for (int rowStep = 0; rowStep < rowCount; rowStep++) {
                for (int colStep = 0; colStep < columnCount; colStep++) {
                    int row = (rowStep + startRow) % rowCount;
                    int col = (colStep + startCol) % columnCount;
                    if (getType(row, col) != 0) {
                        triggerCell(row, col);
                    }
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Counts same-type settled neighbours on each side, up to two per side. Left and right both
     * matching gives 2 + 1 = 3, which is true; so do two matching cells on one side.
     */
    private static boolean hasLineOfThree(int row, int col) {
        int rowRun = 2;
        boolean hasLine = true;
        int type = getType(row, col);
        if (type != 0 && type != -1) {
            int colRun;
            if (getType(row, col - 1) == type && isSettledCell(row, col - 1)) {
                if (getType(row, col - 2) == type && isSettledCell(row, col - 2)) {
                    colRun = 3;
                } else {
                    colRun = 2;
                }
            } else {
                colRun = 1;
            }
            if (getType(row, col + 1) == type && isSettledCell(row, col + 1)) {
                colRun++;
                if (getType(row, col + 2) == type && isSettledCell(row, col + 2)) {
                    colRun++;
                }
            }
            if (colRun >= 3) {
                return true;
            }
            // rowRun keeps its starting 2 when only the cell above matches.
            if (getType(row - 1, col) == type && isSettledCell(row - 1, col)) {
                if (getType(row - 2, col) == type && isSettledCell(row - 2, col)) {
                    rowRun = 3;
                }
            } else {
                rowRun = 1;
            }
            if (getType(row + 1, col) == type && isSettledCell(row + 1, col)) {
                rowRun++;
                if (getType(row + 2, col) == type && isSettledCell(row + 2, col)) {
                    rowRun++;
                }
            }
            if (rowRun >= 3) {
                return true;
            }
            hasLine = false;
            return hasLine;
        } else {
            hasLine = false;
            return hasLine;
        }
    }

    /**
     * Only the special flags 0x10000 to 0x100000; the run and bonus bits above them are excluded.
     */
    private static int getFlags(int row, int col) {
        return cellData[row][col] & 0x1f0000;
    }

    /**
     * While armed, it removes one non-swapping piece per update, starting from a random cell, and
     * reports its type with effect 57. With none left, it sets phase 11 in mode 1 and phase 10
     * otherwise.
     */
    private static void triggerBomb() {
        if (bombArmed) {
            pauseBoard();
            int startRow = GameHelper.randomBelow(rowCount);
            int startCol = GameHelper.randomBelow(columnCount);
            for (int rowStep = 0; rowStep < rowCount; rowStep++) {
                for (int colStep = 0; colStep < columnCount; colStep++) {
                    int row = (rowStep + startRow) % rowCount;
                    int col = (colStep + startCol) % columnCount;
                    int type = getType(row, col);
                    int state = getState(row, col);
                    if (type != 0 && state != 1024) {
                        emptyCell(row, col);
                        GameEngine.gameFlow.spawnEffect(57, type, 0, getCellX(col), getCellY(row));
                        return;
                    }
                }
            }
            if (GameState.mode == 1) {
                GameHelper.setPhase(11);
                return;
            } else {
                GameHelper.setPhase(10);
                return;
            }
        }
    }

    /**
     * Sets the limit to 20, so the next special roll comes on the 21st spawn.
     */
    private static void resetSpawnCounter() {
        piecesSinceSpecial = 0;
        spawnLimit = 20;
    }

    /**
     * Clears the cell through triggerCell, spreading it to GemBoard in mode 2, and shows effect 45
     * there.
     */
    private static void hintCell(int row, int col) {
        if (GameState.mode == 2) {
            GemBoard.spreadMatch(row, col);
        }
        triggerCell(row, col);
        GameEngine.gameFlow.spawnEffect(45, 0, 0, getCellX(col), getCellY(row));
    }

    /**
     * Counts at most once per update and restarts the 2000 ms combo window.
     */
    private static void startCombo() {
        if (!comboStarted) {
            comboStarted = true;
            comboCount++;
            lastActionTime = System.currentTimeMillis();
            comboStartTime = System.currentTimeMillis();
        }
    }

}
