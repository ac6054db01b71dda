package com.game.JewelsStar.scene;

import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.fade.FadeListener;
import com.game.JewelsStar.levels.GameState;

/*
 * Fade callback used to update fade-related scene state after fade transitions complete.
 */

final class FadeCallback implements FadeListener {

	private SceneHost owner; // Controlling scene used where this listener needs scene-specific context

	@Override
	public final void onFadeIn() {
		// Each flag is cleared when the other is set, so at most one of fadeInDone and fadeOutDone
		// is true at any time.
		GameState.fadeInDone = true;
		GameState.fadeOutDone = false;
		// Layers 0 and 1 are emptied once the fade-in finishes.
		Services.sprites.clearLayer(0);
		Services.sprites.clearLayer(1);
	}

	@Override
	public final void onFadeOut() {
		GameState.fadeOutDone = true;
		GameState.fadeInDone = false;
	}

	FadeCallback(SceneHost owner) {
		this.owner = owner;
	}
}
