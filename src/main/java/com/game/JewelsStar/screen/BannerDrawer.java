/*
 * Draws sprite 480 at x 160, y 490 on layer 4.
 */
package com.game.JewelsStar.screen;

import com.dalretec.core.Services;

public final class BannerDrawer {
	public static void draw() {
		Services.sprites.draw(480, 160, 490, 4);
	}
}
