package com.dalretec.gbd.graphics.texture;

import com.dalretec.gbd.graphics.Pixmap;

/** An image that sprites and quads are drawn from. */
public final class Texture {
    /**
     * Not final: load swaps the pixmap, and the reported size follows the new bitmap.
     */
    private Pixmap data;

    public Texture(Pixmap data) {
        this.data = data;
    }

    public int getWidth() {
        return data.getBitmap().getWidth();
    }

    public int getHeight() {
        return data.getBitmap().getHeight();
    }

    public Pixmap getData() {
        return data;
    }

    /** Replaces the texture's pixels with those of the pixmap. */
    public void load(Pixmap pixmap) {
        // Keeps a reference, so later changes to the pixmap's bitmap show in the texture.
        data = pixmap;
    }
}
