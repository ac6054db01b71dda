package com.game.JewelsStar;

/**
 * One game event: its type (40 for every event the game posts), its code, a value, extra data
 * and the position it happened at.
 */
public final class GameEvent {
    private final int code;
    private final int value;
    private final long data;
    private final int x;
    private final int y;

    /**
     * Package-private, so only the game package creates events.
     */
    GameEvent(int code, int value, long data, int x, int y) {
        this.code = code;
        this.value = value;
        this.data = data;
        this.x = x;
        this.y = y;
    }

    public int getType() {
        // Fixed for every event, whatever its code.
        return 40;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }

    public long getData() {
        return data;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
