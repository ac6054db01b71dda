/*
 * reset places the panel at -200. updateAndDraw then slides it 16 px per tick to rest, drawing two
 * buttons that converge from opposite sides and passing them true once it arrives.
 * GameHelper.setPhase(11) calls reset.
 */
package com.game.JewelsStar.screen;

import com.dalretec.core.Services;

public final class SlidePanel {
	private static boolean finished;
	private static int panelX;
	private static int slideY;

	public static void reset() {
		panelX = -200;
		slideY = 0;
		finished = false;
	}

	public static void updateAndDraw() {
		GameHelper.requestRedraw();
		Services.sprites.draw(385, 160, 146, 6);
		panelX = (int)(panelX + GameHelper.clampStep(panelX, 0, GameHelper.scaleInt(16)));
		if (panelX == 0) {
			finished = true;
		}
		ButtonDrawer.drawButton(102, 373, 23, panelX + 160, 235, 6, finished);
		ButtonDrawer.drawButton(6, 374, 23, 160 - panelX, 302, 6, finished);
	}
}
