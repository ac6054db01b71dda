/*
 * Holds a colour as four floats; equality and hashing both go through the packed ARGB int, so they
 * always agree.
 */
package com.dalretec.gbd.graphics;

/** A colour with red, green, blue and alpha from 0 to 1. */
public final class Color {
    public static final Color WHITE = new Color(1.0f, 1.0f, 1.0f, 1.0f);
    public static final Color BLACK = new Color(0.0f, 0.0f, 0.0f, 1.0f);

    public float r;
    public float g;
    public float b;
    public float a;

    public Color(float r, float g, float b, float a) {
        set(r, g, b, a);
    }

    public void set(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** The colour as an Android ARGB int. */
    public int toArgb() {
        // Each channel is scaled to 0..255 and rounded: a = 0.5 gives 127.5, rounded to 128.
        return android.graphics.Color.argb(Math.round(a * 255), Math.round(r * 255),
                Math.round(g * 255), Math.round(b * 255));
    }

    @Override
    public boolean equals(Object other) {
        // Equal means equal after rounding, so 0.5 and 0.501 compare equal.
        return other instanceof Color && ((Color) other).toArgb() == toArgb();
    }

    @Override
    public int hashCode() {
        return toArgb();
    }
}
