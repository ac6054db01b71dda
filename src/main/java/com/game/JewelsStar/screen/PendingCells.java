package com.game.JewelsStar.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch queue. A scene's onTouch queues finger downs, moves and ups in game coordinates as
 * they come; its update takes them once a frame with processPending, after which the down, move
 * and up lists hold what happened since the last frame. The back key is queued apart and read
 * once.
 */
public final class PendingCells {
    /**
     * Filled by onTouch between frames; the three lists below are what a frame reads.
     */
    private static final List<int[]> queuedDowns = new ArrayList<>();
    private static final List<int[]> queuedMoves = new ArrayList<>();
    private static final List<int[]> queuedUps = new ArrayList<>();
    private static final List<int[]> downs = new ArrayList<>();
    private static final List<int[]> moves = new ArrayList<>();
    private static final List<int[]> ups = new ArrayList<>();
    private static boolean backPressed;

    public static void pressAt(int x, int y) {
        queuedDowns.add(new int[] {x, y});
    }

    public static void dragTo(int x, int y) {
        queuedMoves.add(new int[] {x, y});
    }

    public static void releaseAt(int x, int y) {
        queuedUps.add(new int[] {x, y});
    }

    public static void pressBack() {
        backPressed = true;
    }

    /** True once for each back key press. */
    public static boolean hasPending() {
        // Read and cleared: later calls return false until the key is pressed again, and several
        // presses before a read count once.
        boolean pressed = backPressed;
        backPressed = false;
        return pressed;
    }

    /** Takes the input queued since the last frame as this frame's input. */
    public static void processPending() {
        take(queuedDowns, downs);
        take(queuedMoves, moves);
        take(queuedUps, ups);
    }

    private static void take(List<int[]> queued, List<int[]> frame) {
        // The frame lists are replaced, so input a frame did not read is gone at the next call.
        frame.clear();
        // Order holds within each kind, but not between downs, moves and ups.
        frame.addAll(queued);
        queued.clear();
    }

    /**
     * Drops queued input, frame input and the back key, so nothing carries over.
     */
    public static void clear() {
        queuedDowns.clear();
        queuedMoves.clear();
        queuedUps.clear();
        downs.clear();
        moves.clear();
        ups.clear();
        backPressed = false;
    }

    public static int downCount() {
        return downs.size();
    }

    public static boolean isDown(int index) {
        // A bounds check on this frame's downs, not whether a finger is down now.
        return index < downs.size();
    }

    public static int getDownX(int index) {
        return downs.get(index)[0];
    }

    public static int getDownY(int index) {
        return downs.get(index)[1];
    }

    public static int moveCount() {
        return moves.size();
    }

    public static boolean isMoved(int index) {
        return index < moves.size();
    }

    public static int getMoveX(int index) {
        return moves.get(index)[0];
    }

    public static int getMoveY(int index) {
        return moves.get(index)[1];
    }

    public static int upCount() {
        return ups.size();
    }

    public static boolean isUp(int index) {
        return index < ups.size();
    }

    public static int getUpX(int index) {
        return ups.get(index)[0];
    }

    public static int getUpY(int index) {
        return ups.get(index)[1];
    }
}
