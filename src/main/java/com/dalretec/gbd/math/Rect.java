package com.dalretec.gbd.math;

/** An integer rectangle in screen pixels. */
public final class Rect {
    public int left;
    public int top;
    /**
     * These are edges, not sizes.
     */
    public int right;
    public int bottom;
}
