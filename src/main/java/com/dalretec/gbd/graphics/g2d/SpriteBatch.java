package com.dalretec.gbd.graphics.g2d;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dalretec.gbd.graphics.texture.Texture;

/**
 * Draws textures onto an Android Canvas, through the projection matrix, in the colour last set.
 */
public final class SpriteBatch {
    private final Canvas canvas;
    private final Matrix projection = new Matrix();
    /**
     * Bitmap filtering smooths scaled and rotated sprites.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused by every draw, so one batch draws one thing at a time.
     */
    private final Rect source = new Rect();
    private final RectF target = new RectF();

    public SpriteBatch(Canvas canvas) {
        this.canvas = canvas;
    }

    public Matrix getProjectionMatrix() {
        return projection;
    }

    /**
     * Must be paired with end. The projection is applied when begin runs, so it has to be set
     * before.
     */
    public void begin() {
        canvas.save();
        canvas.concat(projection);
    }

    public void end() {
        canvas.restore();
    }

    /** Tints what is drawn next by red, green and blue, and sets its opacity. */
    public void setColor(float r, float g, float b, float a) {
        // Clamps alpha to 0..255. For example, a = 0.5 gives 128.
        paint.setAlpha(Math.max(0, Math.min(255, Math.round(a * 255))));
        // A full white tint removes the filter, so pixels draw unchanged.
        if (r >= 1.0f && g >= 1.0f && b >= 1.0f) {
            paint.setColorFilter(null);
        } else {
            // Multiplies each channel by the tint and adds nothing. For example, red 0.5 halves
            // the red.
            paint.setColorFilter(new LightingColorFilter(
                    android.graphics.Color.rgb(Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)), 0));
        }
    }

    /** Draws a part of the texture unscaled with its top left corner at (x, y). */
    public void draw(Texture texture, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
        source.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        target.set(x, y, x + srcWidth, y + srcHeight);
        canvas.drawBitmap(texture.getData().getBitmap(), source, target, paint);
    }

    /**
     * Draws a part of the texture into a width x height box whose top left corner is at (x, y),
     * scaled, rotated (degrees) and flipped around the origin point inside the box.
     */
    public void draw(Texture texture, float x, float y, float originX, float originY, float width, float height,
                     float scaleX, float scaleY, float rotation, int srcX, int srcY, int srcWidth, int srcHeight,
                     boolean flipX, boolean flipY) {
        canvas.save();
        // Order matters: move to the origin, rotate, scale or flip about it, then shift back. The
        // box then turns around (originX, originY) rather than its corner.
        canvas.translate(x + originX, y + originY);
        canvas.rotate(rotation);
        canvas.scale(flipX ? -scaleX : scaleX, flipY ? -scaleY : scaleY);
        canvas.translate(-originX, -originY);
        source.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        // The box sits at (0, 0) in the transformed space. The restore below undoes the transform.
        target.set(0, 0, width, height);
        canvas.drawBitmap(texture.getData().getBitmap(), source, target, paint);
        canvas.restore();
    }
}
