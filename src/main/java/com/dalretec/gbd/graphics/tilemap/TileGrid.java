package com.dalretec.gbd.graphics.tilemap;

import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.g2d.Frame;
import com.dalretec.gbd.graphics.g2d.FrameTable;
import com.dalretec.gbd.graphics.g2d.MapSprite;

/**
 * A grid of isometric tiles together with the sprites placed on it.
 * Renders the tiles that fall inside the given bounds, then the sprites
 * sorted by depth.
 */
public final class TileGrid {
    //grid data
    private int rows;
    private int columns;
    private boolean ready;
    private boolean initialized = false;
    private MapSprite[] items = null;
    private int[] textureIds;
    // scene render variables
    private float scale = 1.0f;
	private boolean clipEnabled = false;
	private int drawCount;

	private int scrollX, scrollY;

	private int tileWidth;
	private int tileHeight;

    private SpriteList[] spriteLists; // Lists of sprite indices, each sorted and drawn in turn
    private int listCount;
    private Tile[][] tiles;

    private static boolean isInsideTriangle_(int x, int y, int[] vertX, int[] vertY) {
        // Compute vectors
        float v0x = vertX[2] - vertX[0];
        float v0y = vertY[2] - vertY[0];
        float v1x = vertX[1] - vertX[0];
        float v1y = vertY[1] - vertY[0];
        float v2x = x - vertX[0];
        float v2y = y - vertY[0];

        // Compute dot products
        float dot00 = v0x * v0x + v0y * v0y;
        float dot01 = v0x * v1x + v0y * v1y;
        float dot02 = v0x * v2x + v0y * v2y;
        float dot11 = v1x * v1x + v1y * v1y;
        float dot12 = v2x * v1x + v2y * v1y;

        // Compute barycentric coordinates
        float invDenom = 1.0f / (dot00 * dot11 - dot01 * dot01);
        float u = (dot11 * dot02 - dot01 * dot12) * invDenom;
        float v = (dot00 * dot12 - dot01 * dot02) * invDenom;

        // Check if point is in triangle
        return (u > 0.0f) && (v > 0.0f) && (u + v < 1.0f);
    }

    private int[] toCellIndex(int x, int y) {
        // Get the grid coordinates of the top corner of this position
        int rootCol = (int) (x / tileWidth);
        // Rows are counted in half tile steps because isometric rows are staggered, so y = 70 with
        // tileHeight 32 gives root row 4.
        int rootRow = (int) (y / tileHeight) * 2;

        // Set the returned position to this root position for now
        int[] td = new int[]{rootCol, rootRow};

        // Only check if it is valid tile position (for this viewport)
        if (rootCol >= 0 && rootRow >= 0) {
            // Validate that the root position falls inside tile bounds
            if (rootCol > columns - 1)
                rootCol = columns - 1;
            if (rootRow > rows - 1)
                rootRow = rows - 1;

            // Check what part of the tile the pixel position falls on
            int i = x - tiles[rootRow][rootCol].x; // real x
            int j = y - tiles[rootRow][rootCol].y; // real y

            // Top Left triangle
            if (isInsideTriangle_(i, j, new int[]{0, tileWidth >> 1, 0}, new int[]{0, 0, tileHeight >> 1})) {
                td[0]--;
                td[1]--;
            }
            // Top Right triangle
            else if (isInsideTriangle_(i, j, new int[]{tileWidth >> 1, tileWidth, tileWidth}, new int[]{0, 0, tileHeight >> 1}))
                td[1]--;

            // Bottom Right triangle
            else if (isInsideTriangle_(i, j, new int[]{tileWidth, tileWidth, tileWidth >> 1}, new int[]{tileHeight >> 1, tileHeight, tileHeight}))
                td[1]++;

            // Bottom Left triangle
            else if (isInsideTriangle_(i, j, new int[]{0, tileWidth >> 1, 0}, new int[]{tileHeight >> 1, tileHeight, tileHeight})) {
                td[0]--;
                td[1]++;
            }

            // If the values are out of bounds correct them
            if (td[0] > columns - 1)
                td[0] = columns - 1;
            if (td[1] > rows - 1)
                td[1] = rows - 1;
        }
        return td;
    }

	/**
	 * Resets the drawcount
	 */
    public final void resetCounts() {
        // Counts are cleared only for a ready grid, matching render, which does nothing for a grid
        // that is not ready.
        if (ready) {
            drawCount = 0;
            for (SpriteList spriteList : spriteLists) // For each list
                spriteList.count = 0;
        }
    }

    /**
     * Renders the grid at the specified position, and taking into account any screen clipping
     */
    public final void render(com.dalretec.gbd.graphics.g2d.SpriteBatch batch, com.dalretec.gbd.math.Rect bounds) {
        // If this grid is ready to be drawn
        if (ready) {
            //Iterate backwards through tile grid, rendering each tile
			if (clipEnabled && ready) {
				int screenHeight = Services.renderer.getHeight();
				// Scroll values are 16.16 fixed point; the integer part is the pixel translation
				// applied to tiles and sprites.
				int miniX = (int) (scrollX >> 16);
				int miniY = (int) (scrollY >> 16);
				int leftBound = bounds.left;
				int topBound = bounds.top;
				int rightBound = bounds.right;
				int bottomBound = bounds.bottom;

				//Grid the cell coordinates of the top left and bottom right points of the screen, to limit rendering within these parameters
				int[] topLeftScreenPoint = toCellIndex(leftBound, topBound);
				// The visible range is widened by one cell up and left and two down and right so
				// tiles partly on screen are still drawn.
				int left = topLeftScreenPoint[0] - 1;
				int top = topLeftScreenPoint[1] - 1;
				int[] bottomRightScreenPoint = toCellIndex(rightBound, bottomBound);
				int right = bottomRightScreenPoint[0] + 2;
				int bottom = bottomRightScreenPoint[1] + 2;

				if (left < 0) {
                    left = 0;
                }
				if (right > columns) {
                    right = columns;
                }
				if (bottom > rows)
					bottom = rows;
				if (top < 0) {
                    top = 0;
                }

                // bottom and right are exclusive, so they are clamped to the row and column counts.
                for (int y = top; y < bottom; y++) {
                    // Columns are walked from right to left so overlapping isometric tiles are
                    // layered in that order.
                    for (int x = right - 1; x >= left; x--) {
                        int textureIndex = tiles[y][x].textureIndex;/* get the animation index */

                        // A negative texture index marks an empty cell.
                        if (textureIndex >= 0/* dont draw empty tiles */) {
                            Frame sourceTile = FrameTable.frames[textureIds[textureIndex]];/* get the current animation cell based on the index */
                            if (sourceTile != null) {
                                // The Y is flipped because tile coordinates grow downward while
                                // the batch draws upward from the bottom of the screen.
                                batch.draw(sourceTile.texture, tiles[y][x].x/* screen X */ + miniX/* map translation */, screenHeight - (tiles[y][x].y/* screen Y */
                                        + tileHeight) + miniY/* map translation */, (int) sourceTile.getSrcX(), (int) sourceTile.getSrcY(), (int) sourceTile.getWidth(), (int) sourceTile.getHeight());

                            }
                        }
                    }
                }
            }
            //Bubble sort each list by depth, then by y
            for (int i = 0; i < listCount; i++) {
                // Each pass moves the largest remaining element to the end; a list of count 0 or 1
                // needs no swaps.
                for (int j = spriteLists[i].count; j > 0; j--)
                    for (int k = 0; k < j - 1; k++) {
                        //first sort by depth
                        if (items[spriteLists[i].indices[k]].depth > items[spriteLists[i].indices[k + 1]].depth) {
                            int temp = spriteLists[i].indices[k];
                            spriteLists[i].indices[k] = spriteLists[i].indices[k + 1];
                            spriteLists[i].indices[k + 1] = temp;
                        } else
                            // second sort by y coord
                            if (items[spriteLists[i].indices[k]].y > items[spriteLists[i].indices[k + 1]].y && items[spriteLists[i].indices[k]].depth >= items[spriteLists[i].indices[k + 1]].depth) {
                                int temp = spriteLists[i].indices[k];
                                spriteLists[i].indices[k] = spriteLists[i].indices[k + 1];
                                spriteLists[i].indices[k + 1] = temp;
                            }
                    }
            }
            //Now lets Draw Sprites
            int screenHeight = Services.renderer.getHeight();
            int miniX = (int) (scrollX >> 16);
            int miniY = (int) (scrollY >> 16);
            for (int i = 0; i < listCount; i++)
                for (int id = 0; id < spriteLists[i].count; id++) {
                    int sid = spriteLists[i].indices[id];
                    int index = items[sid].frameIndex;
                    // Set the color before draw
                    batch.setColor(items[sid].red, items[sid].green, items[sid].blue, items[sid].alpha);
                    float trx;
                    // Flipping mirrors the pivot, so with width 40 and pivot 10 a flipped sprite
                    // pivots at 30.
                    if (items[sid].flipX == false) {//flipping affects translation point
                        trx = FrameTable.frames[index].getPivotX();
                    } else
                        trx = FrameTable.frames[index].getWidth() - FrameTable.frames[index].getPivotX();
                    float try_;
                    if (items[sid].flipY == false)
                        try_ = FrameTable.frames[index].getPivotY();
                    else
                        try_ = FrameTable.frames[index].getHeight() - FrameTable.frames[index].getPivotY();

                    //draw all
                    switch (items[sid].drawMode) {
                        case 0:
							// Rotation point is placed at translation point of source texture
                            if (!items[sid].highlighted) {
                                // Both highlight branches issue the same draw, so highlighting has
                                // no visible effect in this method.
                                batch.draw(FrameTable.frames[index].texture, items[sid].x/* screen X */ - trx + miniX/* map translation */, screenHeight - (items[sid].y/* screen Y */ - try_ + FrameTable.frames[index].getHeight()) + miniY/* map translation */, trx, FrameTable.frames[index].getHeight() - try_, FrameTable.frames[index].getWidth(), FrameTable.frames[index].getHeight(), items[sid].scaleX, items[sid].scaleY, items[sid].rotation, (int) FrameTable.frames[index].getSrcX(), (int) FrameTable.frames[index].getSrcY(), (int) FrameTable.frames[index].getWidth(), (int) FrameTable.frames[index].getHeight(), items[sid].flipX, items[sid].flipY);
                            } else {
                                batch.draw(FrameTable.frames[index].texture, items[sid].x/* screen X */ - trx + miniX/* map translation */, screenHeight - (items[sid].y/* screen Y */ - try_ + FrameTable.frames[index].getHeight()) + miniY/* map translation */, trx, FrameTable.frames[index].getHeight() - try_, FrameTable.frames[index].getWidth(), FrameTable.frames[index].getHeight(), items[sid].scaleX, items[sid].scaleY, items[sid].rotation, (int) FrameTable.frames[index].getSrcX(), (int) FrameTable.frames[index].getSrcY(), (int) FrameTable.frames[index].getWidth(), (int) FrameTable.frames[index].getHeight(), items[sid].flipX, items[sid].flipY);
                            }
                            break;
                        case 1:
							// Source rectangle and size are taken from the sprite instead of the frame
                            batch.draw(FrameTable.frames[index].texture, items[sid].x/* screen X */ - trx + miniX/* map translation */, screenHeight - (items[sid].y/* screen Y */ - try_ + FrameTable.frames[index].getHeight()) + miniY/* map translation */, trx, FrameTable.frames[index].getHeight() - try_, items[sid].srcWidth, items[sid].srcHeight, items[sid].scaleX, items[sid].scaleY, items[sid].rotation, (int) items[sid].srcX, (int) items[sid].srcY, (int) items[sid].srcWidth, (int) items[sid].srcHeight, items[sid].flipX, items[sid].flipY);
                            break;
                        // Any other draw mode skips the sprite, though its colour has already been
                        // set on the batch.
                        default:
                            break;
                    }
                }
        }
    }

    public final int getScrollY() {
        return scrollY;
    }
}
