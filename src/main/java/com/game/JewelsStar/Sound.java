package com.game.JewelsStar;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of game events of a frame: the board, HUD and result screen post them, and
 * EventDispatcher turns them into sounds and effects, then clears the queue.
 */
public final class Sound {
    private final List<GameEvent> events = new ArrayList<>();

    /** Posts event code with a value, extra data and a position. */
    public void spawnEffect(int code, int value, int data, int x, int y) {
        // Events keep their posting order, and a code posted twice stays in the queue twice.
        events.add(new GameEvent(code, value, data, x, y));
    }

    /** Posts event code alone. */
    public void sendEvent(int code) {
        spawnEffect(code, 0, 0, 0, 0);
    }

    public int eventCount() {
        return events.size();
    }

    public GameEvent eventAt(int index) {
        return events.get(index);
    }

    /**
     * Until this runs, events of past frames stay in the queue.
     */
    public void clearEvents() {
        events.clear();
    }
}
