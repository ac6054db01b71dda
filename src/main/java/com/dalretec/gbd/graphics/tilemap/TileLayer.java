package com.dalretec.gbd.graphics.tilemap;

import com.dalretec.core.Services;

/**
 * A collection of tile grids that together form a single map layer.
 * Includes functions to easily reset and render all grids.
 */
public final class TileLayer {
    private int layer;
    private TileGrid[] grids;
    private com.dalretec.gbd.math.Rect[] bounds;

    public final void updateBounds() {
        //reset the count for all grids in this layer
        for (TileGrid tileGrid : grids) tileGrid.resetCounts();

        //set the default initial grid boundries as the screen size
        int screenWidth = Services.renderer.getWidth();
        int screenHeight = Services.renderer.getHeight();

        for (com.dalretec.gbd.math.Rect bound : bounds) {
            // Scroll Y is 16.16 fixed point; shifting right by 16 keeps whole pixels, so
            // 0x00030000 gives 3.
            int shiftY = (int) (Services.sprites.getScrollY() >> 16);

            //factor in the map's zoom level
            float multiplier = (Services.sprites.getCamera().zoom - 1.0f);
            // Horizontal bounds ignore horizontal scroll and only grow with zoom.
            bound.left = (int) (0 - (multiplier * (screenWidth >> 1)) + 0);
            bound.right = (int) (screenWidth + 0 + (multiplier * (screenWidth >> 1)));
            bound.top = (int) (shiftY - (multiplier * (screenHeight >> 1)));
            bound.bottom = (int) (shiftY + screenHeight + (multiplier * (screenHeight >> 1)));
        }
    }

    /**
     * Iterates through each tile grid and renders all tiles and sprites at their current positions
     * Only tiles that fall within screen coordinates, (plus a range of 1 cells) are drawn.
     *
     * @param batch - Batch used to draw 2D graphics.
     * @param layer - The layer being drawn; nothing is drawn unless it is this layer.
     */
    public final void render(com.dalretec.gbd.graphics.g2d.SpriteBatch batch, int layer) {
        if (this.layer == layer) {
            int i = 0;
            for (TileGrid tileGrid : grids) {
                // bounds must have at least as many entries as grids, since each grid uses the
                // rect at its own position.
                tileGrid.render(batch, bounds[i]);
                i++;
            }
        }
    }

    public final int getScrollY() {
        // The layer reports the scroll of its first grid, so grids must not be empty.
        return grids[0].getScrollY();
    }
}
