package com.dalretec.gbd.graphics.g2d;

import android.graphics.Bitmap;

import com.dalretec.gbd.graphics.Pixmap;
import com.dalretec.gbd.graphics.texture.Texture;

/** A textured rectangle drawn in one colour, such as a full-screen overlay. */
public final class Quad {
    /**
     * Only mode 1 stretches. Any other value draws at the texture's size.
     */
    private int mode;
    private int width;
    private int height;
    private int top;
    private boolean visible;
    private Texture texture;
    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;
    private float alpha = 1.0f;

    /** Mode 0 draws the texture at its own size, mode 1 stretches it over the bounds. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sizes the quad; y is its top edge in 16.16 fixed point. A quad without a texture of that
     * size gets one.
     */
    public void setBounds(int width, int height, int layer, int y) {
        this.width = width;
        this.height = height;
        // Drops the 16 fractional bits. For example, y = 0x00280000 gives top 40.
        this.top = y >> 16;
        // The texture is kept while its size matches, so repeated calls with the same size reuse
        // it.
        if (texture == null || texture.getWidth() != width || texture.getHeight() != height) {
            texture = new Texture(new Pixmap(width, height, Bitmap.Config.ARGB_8888));
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setColor(float r, float g, float b, float a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    public Texture getTexture() {
        return texture;
    }

    public void draw(SpriteBatch batch) {
        // setBounds must have run before a visible quad is drawn, because the texture is used here
        // unchecked.
        if (!visible) {
            return;
        }
        batch.setColor(red, green, blue, alpha);
        int w = mode == 1 ? width : texture.getWidth();
        int h = mode == 1 ? height : texture.getHeight();
        // Draws at x 0 with the whole texture as the source. In mode 0 the box equals the texture
        // size, so nothing is scaled.
        batch.draw(texture, 0, top, 0, 0, w, h, 1.0f, 1.0f, 0.0f, 0, 0,
                texture.getWidth(), texture.getHeight(), false, false);
    }
}
