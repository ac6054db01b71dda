/*
 * Keeps a per-cell animation state (kind, frame, tick timer, ready and active flags) for Board's
 * cells, drawing active cells and then handing every filled cell to CellRenderer. updateAll is the
 * per-tick step: it maps each cell's Board state to an animation kind, restarts the animation when
 * the kind changes, advances it, and removes an active cell once its state-2048 animation has
 * finished a loop. swap must be called in step with any move of Board's cells, or animations stay
 * with the old position.
 */
package com.game.JewelsStar.board;

import com.game.JewelsStar.screen.GameHelper;
import com.game.JewelsStar.levels.GameState;
import com.dalretec.core.Services;

public final class TileState {
    /**
     * Set to the cell being processed by updateAll and read back by its second switch.
     */
    private static int curRow;
    private static int curCol;
    /**
     * Only active cells draw a sprite in updateAll; activate sets the flag and reset clears it.
     */
    private static boolean active[][] = new boolean[14][7];
    /**
     * True only for the tick on which a cell's animation wraps back to frame 0, because updateAll
     * clears it on every advancing tick.
     */
    private static boolean ready[][] = new boolean[14][7];
    /**
     * Which of the four animFrames entries a cell plays: 0 to 2 for Board states 256, 512 and
     * 1024, and 3 for state 2048.
     */
    private static int kind[][] = new int[14][7];
    private static int frame[][] = new int[14][7];
    /**
     * Counts scaled ticks toward the next frame; reaching the entry's ticks-per-frame value
     * advances the frame.
     */
    private static int timer[][] = new int[14][7];
    // Per gem type and kind: frame count, ticks per frame, then the image ids
    private static int animFrames[][][] = {
        {
            {
                1, 8, 42
            }, {
                1, 8, 42
            }, {
                1, 8, 42
            }, {
                10, 3, 99, 100, 101, 102, 103, 104, 105, 106, 
                107, 108
            }
        }, {
            {
                1, 8, 43
            }, {
                1, 8, 43
            }, {
                1, 8, 43
            }, {
                10, 3, 109, 110, 111, 112, 113, 114, 115, 116, 
                117, 118
            }
        }, {
            {
                1, 8, 44
            }, {
                1, 8, 44
            }, {
                1, 8, 44
            }, {
                10, 3, 119, 120, 121, 122, 123, 124, 125, 126, 
                127, 128
            }
        }, {
            {
                1, 8, 45
            }, {
                1, 8, 45
            }, {
                1, 8, 45
            }, {
                10, 3, 129, 130, 131, 132, 133, 134, 135, 136, 
                137, 138
            }
        }, {
            {
                1, 8, 46
            }, {
                1, 8, 46
            }, {
                1, 8, 46
            }, {
                10, 3, 139, 140, 141, 142, 143, 144, 145, 146, 
                147, 148
            }
        }, {
            {
                1, 8, 47
            }, {
                1, 8, 47
            }, {
                1, 8, 47
            }, {
                10, 3, 149, 150, 151, 152, 153, 154, 155, 156, 
                157, 158
            }
        }, {
            {
                1, 8, 48
            }, {
                1, 8, 48
            }, {
                1, 8, 48
            }, {
                10, 3, 159, 160, 161, 162, 163, 164, 165, 166, 
                167, 168
            }
        }, {
            {
                10, 4, 49, 50, 51, 52, 53, 54, 55, 56, 
                57, 58
            }, {
                10, 4, 49, 50, 51, 52, 53, 54, 55, 56, 
                57, 58
            }, {
                10, 4, 49, 50, 51, 52, 53, 54, 55, 56, 
                57, 58
            }, {
                10, 3, 159, 160, 161, 162, 163, 164, 165, 166, 
                167, 168
            }
        }, {
            {
                1, 8, 410
            }, {
                1, 8, 410
            }, {
                1, 8, 410
            }, {
                10, 3, 410, 410, 410, 410, 410, 410, 410, 410, 
                410, 410
            }
        }
    };
    
    /**
     * Must run once per tick: frame timing is counted in calls, and the step that removes a
     * finished cell only sees the ready flag on the tick after it was set.
     */
    public static void updateAll() {
        for (int i = 0; i < Board.rowCount; i++) {
            for (int j = 0; j < Board.columnCount; j++) {
                if (Board.getType(i, j) == 0)
                    continue;
                curRow = i;
                curCol = j;
                int animKind;
                // States other than the four listed fall back to kind 0.
                switch (Board.getState(i, j)) {
                default:
                    animKind = 0;
                    break;

                case 256: 
                    animKind = 0;
                    break;

                case 512: 
                    animKind = 1;
                    break;

                case 1024: 
                    animKind = 2;
                    break;

                case 2048: 
                    animKind = 3;
                    break;
                }
                // A kind change restarts the animation from frame 0, so a cell entering state 2048
                // plays its ten-frame sequence from the start.
                if (kind[i][j] != animKind) {
                    ready[i][j] = false;
                    kind[i][j] = animKind;
                    frame[i][j] = 0;
                    timer[i][j] = 0;
                }
                // When the 2048 animation finished a loop on the previous tick, reset clears the
                // active flag, so that cell stops drawing here.
                switch (Board.getState(curRow, curCol)) {
                case 2048:
                    if (ready[curRow][curCol])
                        reset(curRow, curCol);
                    break;
                }
                // Animations freeze while GameState.phase is 9. Otherwise, for a kind with 10
                // frames at 3 ticks each, ready becomes true once every 30 scaled ticks.
                if (GameState.phase != 9) {
                    int type = Board.getType(i, j) - 1;
                    int frameCount = animFrames[type][kind[i][j]][0];
                    int ticksPerFrame = animFrames[type][kind[i][j]][1];
                    ready[i][j] = false;
                    timer[i][j] += GameHelper.scaleInt(1);
                    if (timer[i][j] >= ticksPerFrame) {
                        timer[i][j] = 0;
                        if (++frame[i][j] >= frameCount) {
                            frame[i][j] = 0;
                            ready[i][j] = true;
                        }
                    }
                }
                // animFrames is indexed by Board type minus one, so types 1 to 9 map to its nine
                // entries; frame images start at offset 2, after the count and the ticks value.
                int[] frames = animFrames[Board.getType(i, j) - 1][kind[i][j]];
                if (isActive(i, j)) {
                    int x = Board.cellX[i][j] + GameState.offsetX;
                    // The draw position adds Board's bounce offset and the gem board scroll, so
                    // these sprites move with the scrolling field.
                    int y = Board.cellY[i][j] + GameState.offsetY + Board.getBounceOffset(i, j) + GemBoard.getScrollOffset();
                    // Type 9 is drawn on layer 2, while every other type uses layer 1.
                    if (Board.getType(i, j) == 9)
                        Services.sprites.draw(frames[frame[i][j] + 2], x, y, 2);
                    else
                        Services.sprites.draw(frames[frame[i][j] + 2], x, y, 1);
                }
                // Called for every filled cell, active or not.
                CellRenderer.drawCell(i, j);
            }

        }

    }
    
    /**
     * Clears every flag and counter of one cell, unlike activate, which marks it active.
     */
    public static void reset(int i, int j) {
        active[i][j] = false;
        ready[i][j] = false;
        kind[i][j] = 0;
        frame[i][j] = 0;
        timer[i][j] = 0;
    }

    /**
     * Exchanges all five per-cell values so the animation follows its gem.
     */
    public static void swap(int row1, int col1, int row2, int col2) {
        boolean wasActive = active[row1][col1];
        boolean wasReady = ready[row1][col1];
        int oldKind = kind[row1][col1];
        int oldFrame = frame[row1][col1];
        int oldTimer = timer[row1][col1];
        active[row1][col1] = active[row2][col2];
        ready[row1][col1] = ready[row2][col2];
        kind[row1][col1] = kind[row2][col2];
        frame[row1][col1] = frame[row2][col2];
        timer[row1][col1] = timer[row2][col2];
        active[row2][col2] = wasActive;
        ready[row2][col2] = wasReady;
        kind[row2][col2] = oldKind;
        frame[row2][col2] = oldFrame;
        timer[row2][col2] = oldTimer;
    }
    
    /**
     * Starts the cell at kind 0, frame 0; updateAll switches the kind from Board's state on the
     * next pass.
     */
    public static void activate(int i, int j) {
        active[i][j] = true;
        ready[i][j] = false;
        kind[i][j] = 0;
        frame[i][j] = 0;
        timer[i][j] = 0;
    }

    public static boolean isActive(int i, int j) {
        return active[i][j];
    }
    
    /**
     * Returns Board's type minus one, the animFrames row index, not the value kept in kind.
     */
    public static int getKind(int i, int j) {
        return Board.getType(i, j) - 1;
    }
}
