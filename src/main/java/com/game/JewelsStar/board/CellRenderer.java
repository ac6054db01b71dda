package com.game.JewelsStar.board;

import com.dalretec.core.Services;
import com.game.JewelsStar.levels.GameState;

/** Draws the marks of a gem's special flags over it. */
public final class CellRenderer {
    /** Blast, row, column and time flags, and the frames of their marks. */
    private static final int[] FLAGS = {0x10000, 0x20000, 0x40000, 0x80000};
    private static final int[] MARKS = {63, 64, 65, 66};

    public static void drawCell(int row, int col) {
        // Shake offset, bounce and scroll are added so that the marks move with their gem.
        int x = Board.cellX[row][col] + GameState.offsetX;
        int y = Board.cellY[row][col] + GameState.offsetY + Board.getBounceOffset(row, col) + GemBoard.getScrollOffset();
        // A gem with several flags gets every mark, each drawn over the last.
        for (int i = 0; i < FLAGS.length; i++) {
            if (Board.hasFlag(FLAGS[i], row, col)) {
                Services.sprites.draw(MARKS[i], x, y, 1);
            }
        }
    }
}
