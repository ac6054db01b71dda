package com.dalretec.gbd.graphics;

import android.graphics.Bitmap;

/** Pixels in memory that a texture is loaded from. */
public final class Pixmap {
    private final Bitmap bitmap;
    /**
     * Stays opaque black until setColor is called.
     */
    private int color = android.graphics.Color.BLACK;

    public Pixmap(int width, int height, Bitmap.Config format) {
        this(Bitmap.createBitmap(width, height, format));
    }

    /**
     * Keeps a reference to the bitmap, so changes show through both.
     */
    public Pixmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap.Config getFormat() {
        return bitmap.getConfig();
    }

    public void setColor(Color value) {
        color = value.toArgb();
    }

    /** Fills every pixel with the colour last set. */
    public void fill() {
        // Writes alpha into the pixels as well.
        bitmap.eraseColor(color);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
