package com.game.JewelsStar.screen;

import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.g2d.SpriteRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of a frame. Scenes draw or add their buttons each frame, then endFrame resolves the
 * frame's touches: a finger that goes down on an enabled button holds it (drawn pressed), and
 * lifting it there, without dragging away, sets pressedId to the button's id for that frame.
 * press(id) presses a button from code, as the back key does. Scenes clear pressedId to -1.
 */
public final class ButtonDrawer {
    /** How far a finger may move, in game pixels, before a touch is a drag and not a press. */
    private static final int SLOP = 12;

    /**
     * Scenes read and clear it. endFrame only ever sets it, so a press stays until it is cleared.
     */
    public static int pressedId = -1;
    /**
     * Entries are {id, hitFrame, x, y, enabled}. The list is emptied each endFrame, so a button
     * must be added every frame to be pressable.
     */
    private static final List<int[]> buttons = new ArrayList<>();
    private static int heldId = -1;
    private static int downX;
    private static int downY;
    private static int queuedId = -1;

    /** Draws a button, its hit frame as the body and its art over it, and adds it to the frame. */
    public static void drawButton(int id, int artFrame, int hitFrame, int x, int y, int layer, boolean enabled) {
        float shade = 1.0f;
        int shift = 0;
        // Only an enabled held button looks pressed: shaded to 0.6 and drawn 2 px lower.
        if (enabled && id == heldId) {
            shade = 0.6f;
            shift = 2;
        }
        Services.sprites.drawScaled(hitFrame, x, y + shift, layer, shade, shade, shade, 1.0f, 1.0f, 1.0f, 0.0f, false, false);
        Services.sprites.drawScaled(artFrame, x, y + shift, layer, shade, shade, shade, 1.0f, 1.0f, 1.0f, 0.0f, false, false);
        // Art -1 keeps addButton from drawing the art a second time. The hit box stays at the
        // unshifted y.
        addButton(id, -1, hitFrame, x, y, layer, enabled);
    }

    /** Adds a button whose picture the scene draws itself; art -1 draws none. */
    public static void addButton(int id, int artFrame, int hitFrame, int x, int y, int layer, boolean enabled) {
        Services.sprites.draw(artFrame, x, y, layer);
        buttons.add(new int[] {id, hitFrame, x, y, enabled ? 1 : 0});
    }

    /** Adds a row of the level list: frame 19 with its pivot at (6, y). */
    public static void addButton(int id, int y) {
        addButton(id, -1, 19, 6, y, 1, true);
    }

    public static void press(int id) {
        queuedId = id;
    }

    /** Resolves this frame's touches and presses against this frame's buttons. */
    public static void endFrame() {
        int pressed = -1;
        // With several downs in one frame, only the last one holds.
        for (int i = 0; i < PendingCells.downCount(); i++) {
            downX = PendingCells.getDownX(i);
            downY = PendingCells.getDownY(i);
            heldId = buttonAt(downX, downY);
        }
        for (int i = 0; i < PendingCells.moveCount(); i++) {
            // Moves are measured from the last down: 13 px away on either axis cancels the hold,
            // while 12 px does not.
            if (Math.abs(PendingCells.getMoveX(i) - downX) > SLOP || Math.abs(PendingCells.getMoveY(i) - downY) > SLOP) {
                heldId = -1;
            }
        }
        for (int i = 0; i < PendingCells.upCount(); i++) {
            // Every up ends the hold; it counts as a press only if lifted over the same button.
            if (heldId != -1 && buttonAt(PendingCells.getUpX(i), PendingCells.getUpY(i)) == heldId) {
                pressed = heldId;
            }
            heldId = -1;
        }
        // A press from code wins over a touch press in the same frame.
        if (queuedId != -1) {
            pressed = queuedId;
            queuedId = -1;
        }
        if (pressed != -1) {
            pressedId = pressed;
            SoundPlayer.queueSound(3);
        }
        buttons.clear();
    }

    /** The id of the top-most enabled button under the point, or -1. */
    private static int buttonAt(int x, int y) {
        // Walks backward so that the button added last, drawn on top, wins.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            int[] b = buttons.get(i);
            if (b[4] == 1 && SpriteRenderer.hitTest(x, y, b[1], b[2], b[3])) {
                return b[0];
            }
        }
        return -1;
    }

    public static void reset() {
        buttons.clear();
        heldId = -1;
        queuedId = -1;
        pressedId = -1;
    }
}
