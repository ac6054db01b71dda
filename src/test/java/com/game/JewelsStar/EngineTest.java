/*
 * Tests the engine's drawing, fading and coordinate pieces directly, without launching the
 * Activity. Each test gets a 320 x 480 Renderer and a SpriteRenderer set into Services, with the
 * sprite animation and frames 0 to 52 loaded. Drawing is checked by rendering into white 320 x 480
 * bitmaps under native graphics mode and reading pixels. Fade timing is driven by explicit update
 * steps instead of a clock. The engine's own GameState pause flag, a different class from the
 * game's GameState, shows whether a fade is holding the game.
 */
package com.game.JewelsStar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dalretec.core.Renderer;
import com.dalretec.core.Services;
import com.dalretec.gbd.graphics.fade.FadeListener;
import com.dalretec.gbd.graphics.fade.ScreenFade;
import com.dalretec.gbd.graphics.fade.TransitionType;
import com.dalretec.gbd.graphics.g2d.SpriteBatch;
import com.dalretec.gbd.graphics.g2d.SpriteRenderer;
import com.game.JewelsStar.levels.DeflateTables;
import com.game.JewelsStar.screen.GameHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
    private SpriteRenderer sprites;

    @Before
    public void services() {
        // Both go into Services so that code such as GameHelper.drawScaledNumber, checked in the
        // last test through this renderer, queues its sprites where sprites.render draws them.
        Services.renderer = new Renderer(320, 480);
        sprites = new SpriteRenderer(RuntimeEnvironment.getApplication().getAssets(), 320, 480);
        Services.sprites = sprites;
        sprites.resize(320, 480);
        sprites.loadAnimation("image/sprite.act");
        // The loop is inclusive, so 53 frames are loaded, among them frames 42 and 46 drawn below;
        // finishLoading comes after every frame.
        for (int i = 0; i <= 52; i++) {
            sprites.loadFrame(i);
        }
        sprites.finishLoading();
    }

    /**
     * A fresh white canvas for each render, so a pixel's red channel reads 255 wherever nothing
     * darker was drawn.
     */
    private static Bitmap white() {
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Test
    public void fadeOutDarkensStepByStepThenTellsItsListenerOnceAndLetsTheGameGoOn() {
        ScreenFade fade = new ScreenFade();
        fade.resizeOverlay();
        fade.setViewport(320, 480);
        List<String> ends = new ArrayList<>();
        fade.setListener(new FadeListener() {
            @Override
            public void onFadeIn() {
                ends.add("in");
            }

            @Override
            public void onFadeOut() {
                ends.add("out");
            }
        });
        fade.startTransition(TransitionType.FadeOutToBlack);
        assertTrue(com.dalretec.gbd.utils.GameState.isPaused());
        // There are three 0.15 s steps. The first only waits, so the pixel stays at 255. The
        // second is 0.15 s into a 0.3 s fade, so red is about 255 / 2 = 127, checked within 3. The
        // third ends the fade, calls onFadeOut once and lifts the pause.
        fade.update(0.15f);
        Bitmap bitmap = white();
        fade.render(new SpriteBatch(new Canvas(bitmap)));
        assertEquals("the first update only waits", 255, Color.red(bitmap.getPixel(160, 240)));
        fade.update(0.15f);
        bitmap = white();
        fade.render(new SpriteBatch(new Canvas(bitmap)));
        assertEquals("0.3 s fade, 0.15 s in: half dark", 127, Color.red(bitmap.getPixel(160, 240)), 3);
        assertTrue(ends.isEmpty());
        fade.update(0.15f);
        assertEquals(List.of("out"), ends);
        assertFalse(com.dalretec.gbd.utils.GameState.isPaused());
    }

    @Test
    public void viewPixelsMapToTheGameSpace() {
        Renderer renderer = new Renderer(320, 480);
        // The view is 480 x 720 over a 320 x 480 game, a scale of 1.5 on both axes, so view x 240
        // maps to 160 and view y 720 maps to 480.
        renderer.setViewSize(480, 720);
        assertEquals(160f, renderer.toGameX(240f), 0.01f);
        assertEquals(480f, renderer.toGameY(720f), 0.01f);
    }

    @Test
    public void aPointHitsAFrameOnlyInsideItsRectangle() {
        // Frame 11, the big button body, is 200 x 48 around its centre.
        assertTrue(SpriteRenderer.hitTest(61, 217, 11, 160, 240));
        // A 200 x 48 frame centred at 160, 240 spans x 60 to 260 and y 216 to 264. So 61,217 and
        // 259,263 are just inside, while 160,265 and 59,240 are just outside.
        assertTrue(SpriteRenderer.hitTest(259, 263, 11, 160, 240));
        assertFalse(SpriteRenderer.hitTest(160, 265, 11, 160, 240));
        assertFalse(SpriteRenderer.hitTest(59, 240, 11, 160, 240));
        // An unknown frame number hits nothing instead of failing.
        assertFalse(SpriteRenderer.hitTest(160, 240, 9999, 160, 240));
    }

    @Test
    public void higherLayersAndTheirBackgroundsCoverLowerOnes() {
        // The assertions below expect menu.tex to show on layer 0 and levelb.tex to put a band
        // over layer 3 near the top of the screen.
        sprites.loadTexture("menu.tex", 0, 0);
        sprites.loadTexture("levelb.tex", 1, 3);
        sprites.draw(42, 100, 240, 2); // red gem over
        sprites.draw(46, 100, 240, 1); // the blue one queued after it, on a lower layer
        sprites.draw(42, 160, 20, 1);  // under the layer-3 overlay band at the top
        Bitmap bitmap = white();
        // Layer decides the order, not the call order: at 100,240 the red gem on layer 2 wins over
        // the blue one queued later on layer 1. At 160,20 the layer-3 band covers the red gem.
        sprites.render(new SpriteBatch(new Canvas(bitmap)));
        int gem = bitmap.getPixel(100, 240);
        assertTrue(Color.red(gem) > 200 && Color.blue(gem) < 100);
        int band = bitmap.getPixel(160, 20);
        assertTrue("the overlay's band hides the red gem", Color.red(band) < 100);
        int menu = bitmap.getPixel(300, 300);
        assertTrue("the layer-0 background shows where nothing else is", Color.blue(menu) > Color.red(menu));
    }

    @Test
    public void aOneDigitNumberIsThatDigitAlone() {
        // The number 7 drawn through drawScaledNumber at scale 1 must render pixel for pixel like
        // digit frame 7 of digits6 drawn alone at the same spot on layer 2.
        GameHelper.drawScaledNumber(7, 160, 240, 20, 1, DeflateTables.digits6, 2, 1.0f, 1.0f, -1);
        Bitmap number = white();
        sprites.render(new SpriteBatch(new Canvas(number)));
        sprites.beginFrame();
        sprites.draw(DeflateTables.digits6[7], 160, 240, 2);
        Bitmap digit = white();
        sprites.render(new SpriteBatch(new Canvas(digit)));
        assertTrue(number.sameAs(digit));
    }
}
