package com.dalretec.core;

import android.graphics.Canvas;

import com.dalretec.gbd.graphics.g2d.SpriteBatch;

/**
 * Maps the pixels of the view to the game's own space of width x height and draws the sprites
 * onto the view's canvas in that space.
 */
public final class Renderer {
    private final int width;
    private final int height;
    private int viewWidth;
    private int viewHeight;

    public Renderer(int width, int height) {
        this.width = width;
        this.height = height;
        // Until the view reports its size, view and game space match at scale 1.
        viewWidth = width;
        viewHeight = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        // Zero or negative sizes are ignored, which keeps the divisions below from dividing by
        // zero.
        if (viewWidth > 0 && viewHeight > 0) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
        }
    }

    public float toGameX(float x) {
        // For example, width 320 on a 640-pixel view maps x 100 to 50.
        return x * width / viewWidth;
    }

    public float toGameY(float y) {
        return y * height / viewHeight;
    }

    public void render(Canvas canvas) {
        canvas.drawColor(android.graphics.Color.BLACK);
        canvas.save();
        canvas.scale((float) viewWidth / width, (float) viewHeight / height);
        // Clips after scaling, so nothing outside width x height shows.
        canvas.clipRect(0, 0, width, height);
        Services.sprites.render(new SpriteBatch(canvas));
        canvas.restore();
    }
}
