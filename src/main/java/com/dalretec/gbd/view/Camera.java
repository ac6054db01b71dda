package com.dalretec.gbd.view;

import android.graphics.Matrix;

/**
 * Looks at the point {@link #position} of the world; {@link #combined} maps world coordinates to
 * the viewport once {@link #update()} has run.
 */
public final class Camera {
    public final Position position = new Position();
    public final Matrix combined = new Matrix();
    /**
     * Values above 1 show more of the world. A change takes effect at the next update.
     */
    public float zoom = 1.0f;
    private int width;
    private int height;

    public Camera(int width, int height) {
        resize(width, height);
    }

    /**
     * Takes effect at the next update.
     */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void update() {
        // Moves the position to the origin, zooms, then centres in the viewport. For example,
        // position (160, 240) on 320x480 at zoom 1 leaves points unmoved.
        combined.setTranslate(-position.x, -position.y);
        combined.postScale(1.0f / zoom, 1.0f / zoom);
        combined.postTranslate(width / 2.0f, height / 2.0f);
    }

    /** A point in the world. */
    public static final class Position {
        public float x;
        public float y;
        public float z;

        public void set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
