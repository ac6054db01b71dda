package com.dalretec.gbd.graphics.fade;

import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.Color;
import com.dalretec.gbd.graphics.Pixmap;
import com.dalretec.gbd.graphics.g2d.Quad;
import com.dalretec.gbd.graphics.texture.Texture;
import com.dalretec.gbd.utils.GameState;

/**
 * Used to make fade in and out screen transitions
 * Uses an internal camera to ensure it is never affected by scrolling
 */
public final class ScreenFade extends Transition {
    private double fadeStep; // Change in overlay opacity per unit of elapsed time
    private Color currentColor = new Color(1, 1, 1, 1); // The current color that the overlay is filled with
    private Color targetColor = new Color(0.5f, 0.5f, 0.5f, 0.5f); // The fade colour currently loaded into the overlay
    private int lockCount = 0; // While zero, the game is paused during a transition and resumed when it ends
    private TransitionType transitionType; // The current transition type for the active overlay
    private com.dalretec.gbd.view.Camera camera; // The camera that the screen transition overlay is drawn in
    private Quad overlay = null; // The quad drawn over the whole screen
    private int frameCountdown = 0; // Number of update calls to wait before the fade begins
    private boolean active = false; // True when overlay is active

    /**
     * Creates the fade with a default duration of 1.5 seconds
     */
    public ScreenFade() {
        setDuration(1.5f);
    }

    /**
     * Sets the duration of the fade transition
     *
     * @param seconds - The number of seconds for this transition
     */
    private void setDuration(float seconds) {
        // Duration is the reciprocal of the step, so 1.5 seconds gives about 0.667 opacity per
        // second and 0.3 seconds gives about 3.33, which moves alpha fully between 0 and 1 in that
        // many seconds.
        fadeStep = (double) (1.0f / seconds);
    }

    /**
     * Creates the overlay if needed and sizes it to the screen.
     * It is meant to cover the whole viewable area of the game
     */
    public final void resizeOverlay() {
        if (overlay == null) {
            overlay = new Quad();
            overlay.setMode(1);
        }
        // Two screen dimensions, a layer one below the sprite layer count, and the sprite Y offset
        // shifted left 16 bits into 16.16 fixed point.
        overlay.setBounds(Services.renderer.getWidth(), Services.renderer.getHeight(), Services.sprites.layerCount - 1, Services.sprites.offsetY * 65536);
        // The overlay stays hidden after a resize until startTransition shows it again.
        overlay.setVisible(false);
    }

    /**
     * Updates the current ScreenFade effect
     *
     * @param delta - Time elapsed since the last update.
     */
    public final void update(float delta) {
        synchronized (this) {
            boolean finished = false;
            // The countdown ticks even while inactive, so it stops at zero and never goes
            // negative.
            if (frameCountdown > 0) frameCountdown--;
            if (!active)
                overlay.setVisible(false);

            else {
                // Update the transition overlay
                if (frameCountdown == 0) {
                    float fadeValue;
                    if (transitionType == TransitionType.FadeInFromBlack || transitionType == TransitionType.FadeInFromWhite) {
                        // Fading in lowers alpha, for example by 3.33 * 0.016, about 0.053, per 16
                        // ms frame at the 0.3 second duration, and clamps at zero.
                        fadeValue = (float) (currentColor.a - (fadeStep * delta)); // Edit the overlay transparency
                        if (fadeValue <= 0.0f) {
                            fadeValue = 0.0f;
                            finished = true;
                        }

                    } else if (transitionType == TransitionType.FadeOutToBlack || transitionType == TransitionType.FadeOutToWhite) {
                        // Fading out raises alpha by the same step and clamps at one.
                        fadeValue = (float) (currentColor.a + (fadeStep * delta)); // Edit the overlay transparency
                        if (fadeValue >= 1.0f) {
                            fadeValue = 1.0f;
                            finished = true;
                        }
                    } else
                        fadeValue = 1.0f; // No fade type set, so stay fully opaque

                    // Alpha is written only once the countdown reaches zero, so for the first two
                    // updates the overlay keeps its starting alpha.
                    currentColor.a = fadeValue;
                }

                // Set the draw color and redraw the target once more
                overlay.setColor(currentColor.r, currentColor.g, currentColor.b, currentColor.a);

                if (finished) {
                    active = false;
                    overlay.setVisible(false); // Hide the overlay so it isn't drawn
                    // lockCount is reset to zero on every start, so this resume always runs and
                    // balances the pause in startTransition.
                    if (lockCount == 0)
                        GameState.resume(); // Nothing else is waiting - so allow the game to continue
                    // Opacity has reached 1, so the fade out has finished
                    if (currentColor.a == 1.0f)
                        onFadedOut();
                    else
                        onFadedIn();
                }
            }
        }
    }

    /**
     * Creates or resizes the camera used to draw the overlay.
     *
     * @param width - Current screen width.
     * @param height - Current screen height.
     */
    public final void setViewport(int width, int height) {
        if (camera == null)
            camera = new com.dalretec.gbd.view.Camera(width, height);
        else
            camera.resize(width, height);
        // Integer division centres the camera on the screen, for example 800x480 gives 400, 240.
        camera.position.set((width / 2), (height / 2), 0.0f); // Set the camera so 0,0 is the center of the screen
    }

    /**
     * Sets the correct ScreenFade colour and transparency for
     * the specified type and starts the fade transition.
     *
     * @param type - Type of the transition - eg. FadeInFromBlack etc.
     */
    public final void startTransition(TransitionType type) {
        // Every started transition uses 0.3 seconds, replacing the 1.5 second default from the
        // constructor.
        setDuration(0.3f);
        synchronized (this) {
            // startTransition takes the lock on this object, the same lock update uses, so a
            // restart cannot interleave with a running update.
            lockCount = 0;
            // The countdown is two because update decrements before testing, so the fade starts on
            // the second update after this call.
            frameCountdown = 2; // Transition wont begin for 2 update calls (freshen drawing of map first)
            active = true;
            transitionType = type;

			// Remember if the target texture should be black or white
			// If we are starting from white, remember we need to recreate the texture later as a white texture
			// Compare the targetColor with a known black reference to detect if the target texture
			// has already been created before trying to reconfigure it
			boolean targetWhite = false;

			if (transitionType == TransitionType.FadeInFromBlack)
				currentColor.set(0.0f, 0.0f, 0.0f, 1.0f); // Make sure we are solid and ready to fade in
			// Set the target texture to black
			if (transitionType == TransitionType.FadeOutToBlack)
				currentColor.set(0.0f, 0.0f, 0.0f, 0.0f); // Start with a transparent color

			if (transitionType == TransitionType.FadeInFromWhite) {
				currentColor.set(1.0f, 1.0f, 1.0f, 1.0f); // Make sure we are solid and ready to fade in
				targetWhite = true;
			}
			// Set the target texture to white
			if (transitionType == TransitionType.FadeOutToWhite) {
				currentColor.set(1.0f, 1.0f, 1.0f, 0.0f); // Start with a transparent color
				targetWhite = true;
			}

			// Generate new texture frame if required
			boolean recreateTexture = false;
			if (targetWhite) {
				// targetColor starts as mid grey, which equals neither white nor black, so the
				// first transition always fills the texture.
				if (!targetColor.equals(Color.WHITE)) {
					recreateTexture = true;
					// The shared Color constant is stored by reference, and only compared here,
					// never changed.
					targetColor = Color.WHITE;
				}
			} else {
				if (!targetColor.equals(Color.BLACK)) {
					recreateTexture = true;
					targetColor = Color.BLACK;
				}
			}

			// The overlay texture is refilled only when the colour switches between black and
			// white; repeating the same colour reuses it.
			if (recreateTexture) {
				// This requires resizeOverlay to have run first, because overlay is created only
				// there.
				Texture shape = overlay.getTexture();
				int width = shape.getWidth();
				int height = shape.getHeight();
				// The new pixmap copies the current texture's size and format so the load replaces
				// it one for one.
				Pixmap genRect = new Pixmap(width, height, shape.getData().getFormat());
				if (targetWhite)
					genRect.setColor(Color.WHITE);
				else
					genRect.setColor(Color.BLACK);
				genRect.fill();
				shape.load(genRect);
			}

            if (lockCount == 0)
                GameState.pause(); // Pause Game
            overlay.setVisible(true);
        }
    }

    /**
     * Renders the fade overlay amount set by
     * startTransition and updated by the last update call
     *
     * @param batch - Batch used to draw 2D graphics.
     */
    public final void render(com.dalretec.gbd.graphics.g2d.SpriteBatch batch) {
        // While inactive, nothing is drawn.
        if (overlay != null && active) { // If the active flag is true, then overlay should be active for this render()
            if (camera != null)
                camera.update();
            // camera is dereferenced even when it is null, so setViewport must have run before the
            // first active render.
            batch.getProjectionMatrix().set(camera.combined);
			batch.begin();
            overlay.draw(batch);
			batch.end();

		}
    }
}
