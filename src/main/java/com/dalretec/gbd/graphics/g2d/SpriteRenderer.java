package com.dalretec.gbd.graphics.g2d;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dalretec.gbd.graphics.Pixmap;
import com.dalretec.gbd.graphics.fade.FadeListener;
import com.dalretec.gbd.graphics.fade.ScreenFade;
import com.dalretec.gbd.graphics.fade.TransitionType;
import com.dalretec.gbd.graphics.texture.Texture;
import com.dalretec.gbd.view.Camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sprite service. It reads the frame table, keeps the background textures by slot, queues the
 * frames drawn in a frame by layer and renders them, backgrounds first within each layer, layer 0
 * at the back, then the screen fade over everything.
 */
public final class SpriteRenderer {
    private static final String TAG = "SpriteRenderer";
    /**
     * Background slots. Slot 0 is the base of a scene.
     */
    private static final int SLOTS = 4;

    /**
     * One queue per layer is created in the constructor. Layers passed to draw must be below this.
     */
    public final int layerCount = 8;
    /** Vertical offset in pixels of everything drawn. */
    public int offsetY;

    private final AssetManager assets;
    private final Camera camera;
    private final ScreenFade fade = new ScreenFade();
    private final List<List<Sprite>> layers = new ArrayList<>();
    private final Texture[] backgrounds = new Texture[SLOTS];
    private final int[] backgroundLayers = new int[SLOTS];
    private final int[] backgroundOffsets = new int[SLOTS];
    /**
     * Frame ids already warned about, so each missing frame is logged only once.
     */
    private final Set<Integer> missing = new HashSet<>();
    /**
     * Sheet file names by index. Entries are null where the file skipped an index.
     */
    private String[] sheetFiles = new String[0];
    private Texture[] sheets = new Texture[0];

    public SpriteRenderer(AssetManager assets, int width, int height) {
        this.assets = assets;
        camera = new Camera(width, height);
        // Centres the camera on the game area, so at zoom 1 combined leaves game coordinates
        // unmoved.
        camera.position.set(width / 2.0f, height / 2.0f, 0.0f);
        camera.update();
        for (int i = 0; i < layerCount; i++) {
            layers.add(new ArrayList<>());
        }
    }

    /** Sizes the fade to the screen; runs once the services are in place. */
    public void resize(int width, int height) {
        camera.resize(width, height);
        fade.resizeOverlay();
        fade.setViewport(width, height);
    }

    /** True if (px, py) lies inside frame frameId drawn at (x, y). */
    public static boolean hitTest(int px, int py, int frameId, int x, int y) {
        Frame frame = frameOf(frameId);
        if (frame == null) {
            return false;
        }
        // The pivot sits at (x, y) and the right and bottom edges are excluded. For example, a
        // 16x16 frame with pivot (8, 8) at (100, 100) spans 92..107 on each axis.
        int left = x - frame.getPivotX();
        int top = y - frame.getPivotY();
        return px >= left && px < left + frame.getWidth() && py >= top && py < top + frame.getHeight();
    }

    private static Frame frameOf(int id) {
        // An out-of-range id gives null, the same as an id missing from the file.
        return id >= 0 && id < FrameTable.frames.length ? FrameTable.frames[id] : null;
    }

    /**
     * Reads the sprite file: lines "sheet INDEX FILE" name the sheets, lines
     * "frame ID SHEET X Y WIDTH HEIGHT PIVOTX PIVOTY" the frames; # starts a comment.
     */
    public void loadAnimation(String file) {
        List<String> sheetList = new ArrayList<>();
        List<int[]> frameList = new ArrayList<>();
        int maxId = -1;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open(file)))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                // A blank line splits to one empty word and matches neither keyword.
                if (words[0].equals("sheet")) {
                    int index = Integer.parseInt(words[1]);
                    // Pads with nulls, so sheet indices may come in any order or with gaps.
                    while (sheetList.size() <= index) {
                        sheetList.add(null);
                    }
                    sheetList.set(index, words[2]);
                } else if (words[0].equals("frame")) {
                    // The eight numbers are id, sheet, x, y, width, height, pivotX and pivotY.
                    int[] values = new int[8];
                    for (int i = 0; i < 8; i++) {
                        values[i] = Integer.parseInt(words[i + 1]);
                    }
                    frameList.add(values);
                    // The table is sized by the highest id, not by the number of frames.
                    maxId = Math.max(maxId, values[0]);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
        }
        // After a read error, whatever was parsed so far is still installed.
        sheetFiles = sheetList.toArray(new String[0]);
        sheets = new Texture[sheetFiles.length];
        // With no frames, maxId stays -1 and the table is empty. With duplicate ids, the last line
        // wins.
        Frame[] frames = new Frame[maxId + 1];
        for (int[] v : frameList) {
            frames[v[0]] = new Frame(v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
        }
        // Frames in the new table have no texture until their sheets are loaded and finishLoading
        // runs.
        FrameTable.frames = frames;
    }

    /** Loads the image of one sheet; the sprite file may name fewer sheets than are asked for. */
    public void loadFrame(int sheet) {
        // Indices the file did not name are ignored. Sheets left unloaded stay null.
        if (sheet < sheetFiles.length && sheetFiles[sheet] != null) {
            sheets[sheet] = readTexture(sheetFiles[sheet]);
        }
    }

    /** Hands each frame the texture of its sheet. */
    public void finishLoading() {
        for (Frame frame : FrameTable.frames) {
            // A frame whose sheet was never loaded gets null, and drawing it is skipped with a
            // warning.
            if (frame != null && frame.sheet < sheets.length) {
                frame.texture = sheets[frame.sheet];
            }
        }
    }

    private Texture readTexture(String file) {
        try (InputStream in = assets.open(file)) {
            return new Texture(new Pixmap(BitmapFactory.decodeStream(in)));
        } catch (IOException e) {
            // A read error gives null, which render and drawScaled treat as nothing to draw.
            Log.e(TAG, "cannot read " + file, e);
            return null;
        }
    }

    /**
     * Loads image/FILE as the background of a slot, drawn on the given layer. Slot 0 is the base
     * of a scene: loading it drops the backgrounds of the other slots.
     */
    public void loadTexture(String file, int slot, int layer) {
        if (slot == 0) {
            // Clears every slot, including 0, before it is reloaded.
            java.util.Arrays.fill(backgrounds, null);
        }
        // The path is relative to the image folder of the assets.
        backgrounds[slot] = readTexture("image/" + file);
        backgroundLayers[slot] = layer;
        // A new background starts unshifted.
        backgroundOffsets[slot] = 0;
    }

    /** Moves a slot's background x pixels to the right. */
    public void setBackgroundOffset(int slot, int x) {
        backgroundOffsets[slot] = x;
    }

    /** Queues frame id with its pivot at (x, y); ids below 0 draw nothing. */
    public void draw(int id, int x, int y, int layer) {
        // Draws plain: white tint, opaque, scale 1, no rotation or flip.
        drawScaled(id, x, y, layer, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, false, false);
    }

    public void drawScaled(int id, float x, float y, int layer, float alpha, float scaleX, float scaleY) {
        drawScaled(id, x, y, layer, 1.0f, 1.0f, 1.0f, alpha, scaleX, scaleY, 0.0f, false, false);
    }

    /** Queues frame id tinted, faded, scaled and rotated (degrees) around its pivot. */
    public void drawScaled(int id, float x, float y, int layer, float red, float green, float blue, float alpha,
                           float scaleX, float scaleY, float rotation, boolean flipX, boolean flipY) {
        // Negative ids are skipped quietly, without the missing-frame warning.
        if (id < 0) {
            return;
        }
        Frame frame = frameOf(id);
        if (frame == null || frame.texture == null) {
            if (missing.add(id)) {
                Log.w(TAG, "no frame " + id);
            }
            return;
        }
        Sprite s = new Sprite();
        s.frame = frame;
        s.x = x;
        s.y = y;
        s.red = red;
        s.green = green;
        s.blue = blue;
        s.alpha = alpha;
        s.scaleX = scaleX;
        s.scaleY = scaleY;
        s.rotation = rotation;
        s.flipX = flipX;
        s.flipY = flipY;
        // The layer must be in 0..layerCount-1.
        layers.get(layer).add(s);
    }

    public void clearLayer(int layer) {
        layers.get(layer).clear();
    }

    /** Starts a new frame: what was queued for the last one is dropped. */
    public void beginFrame() {
        for (List<Sprite> layer : layers) {
            layer.clear();
        }
    }

    public long getScrollY() {
        // Gives the offset in 16.16 fixed point. For example, offsetY 40 gives 40 << 16 = 2621440.
        return (long) offsetY << 16;
    }

    public Camera getCamera() {
        return camera;
    }

    public void startFade(TransitionType type) {
        fade.startTransition(type);
    }

    public void setFadeListener(FadeListener listener) {
        fade.setListener(listener);
    }

    /** Advances the fade by the seconds the frame took. */
    public void update(float delta) {
        fade.update(delta);
    }

    public void render(SpriteBatch batch) {
        // The camera's current matrix becomes the projection for this pass.
        batch.getProjectionMatrix().set(camera.combined);
        batch.begin();
        for (int layer = 0; layer < layerCount; layer++) {
            // Within a layer, slots draw in order 0 to 3, so a higher slot covers a lower one. All
            // backgrounds draw under that layer's sprites.
            for (int slot = 0; slot < SLOTS; slot++) {
                Texture background = backgrounds[slot];
                if (background != null && backgroundLayers[slot] == layer) {
                    // Resets the tint and alpha left over from the last sprite.
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    // Drawn unscaled at the slot's offset and shifted down by offsetY, like
                    // sprites.
                    batch.draw(background, backgroundOffsets[slot], offsetY, 0, 0,
                            background.getWidth(), background.getHeight());
                }
            }
            for (Sprite s : layers.get(layer)) {
                Frame f = s.frame;
                batch.setColor(s.red, s.green, s.blue, s.alpha);
                // The box corner is the position minus the pivot, and the origin is the pivot, so
                // scale, rotation and flips turn about it. For example, pivot (8, 8) at (50, 50)
                // puts the corner at (42, 42).
                batch.draw(f.texture, s.x - f.getPivotX(), s.y - f.getPivotY() + offsetY, f.getPivotX(), f.getPivotY(),
                        f.getWidth(), f.getHeight(), s.scaleX, s.scaleY, s.rotation,
                        f.getSrcX(), f.getSrcY(), f.getWidth(), f.getHeight(), s.flipX, s.flipY);
            }
        }
        batch.end();
        // Runs after end, so the fade is drawn without the camera projection, over every layer.
        fade.render(batch);
    }

    /** One queued draw. */
    private static final class Sprite {
        /**
         * A new Sprite is built for each draw call and dropped by beginFrame.
         */
        Frame frame;
        float x;
        float y;
        float red;
        float green;
        float blue;
        float alpha;
        float scaleX;
        float scaleY;
        float rotation;
        boolean flipX;
        boolean flipY;
    }
}
