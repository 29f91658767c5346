/*
 * Caches the game's images by slot and runs the loading screen that sits between scenes. setScene
 * records the scene to load and the screen to show after it, resets the load counter and switches
 * GameCanvas to screen 3. From then on runScene loads one slot of that scene's list per call. Once
 * the list is done, it starts the puzzle or music, shows the saved screen and passes nextState on
 * to MenuScreen. drawProgress draws a bar from the same counter, so the bar fills as runScene
 * advances.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image slots 0..32 (slot 2 is unused) and the scene loader behind screen 3, which loads one image
 * of the scene's list per frame and then starts the scene.
 */
public final class ImageCache {
    /**
     * A null entry means the slot is not loaded. The width and height arrays are filled in the
     * same step as the image.
     */
    public static final Image[] images = new Image[33];
    public static final int[] imageWidths = new int[33];
    public static final int[] imageHeights = new int[33];
    /** Resource name of each slot, read from /image/NAME.png. */
    public static final String[] imageNames = new String[33];
    /** Slots loaded by scene 0 (title), 1 (puzzle) and 2 (ranking). */
    private static final byte[][] SCENES = {
            { 0, 1, 3, 4, 5, 6, 7, 8, 12, 17, 24 },
            { 1, 3, 4, 12, 13, 14, 15, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32 },
            { 12, 17, 21 } };
    /**
     * Index into SCENES, set by setScene and read by runScene and drawProgress.
     */
    private static byte scene = 0;
    /** The GameCanvas.currentScreen shown when loading ends. */
    private static byte screen = 1;
    /** The MenuScreen.state set when loading ends. */
    private static byte nextState = -1;
    /**
     * Number of entries of SCENES[scene] loaded so far. It is also the numerator of the progress
     * bar.
     */
    private static int loaded = 0;

    static {
        // Each slot's default resource name is its own number as text, so slot 7 reads image "7".
        // Slots 9 to 11 then start as bg1_1, bg2_1 and bg3_1.
        for (int i = 0; i < imageNames.length; i++) {
            imageNames[i] = String.valueOf(i);
        }
        imageNames[9] = "bg1_1";
        imageNames[10] = "bg2_1";
        imageNames[11] = "bg3_1";
    }

    /**
     * Loads only when the slot is empty, so repeated calls cost nothing until releaseImage clears
     * the slot.
     */
    public static final void getImage(int i) {
        if (images[i] == null) {
            images[i] = GraphicsUtil.loadPackedImage(imageNames[i]);
            imageWidths[i] = images[i].getWidth();
            imageHeights[i] = images[i].getHeight();
            // Divides the stacked label image into ten rows: a 300-pixel-high image gives
            // MenuScreen.slotHeight 30.
            if (i == 1) {
                // Image 1 stacks the ten menu labels.
                MenuScreen.slotHeight = imageHeights[1] / 10;
            }
        }
    }

    public static final void releaseImage(int i) {
        images[i] = null;
    }

    public static final void retainImage(int i) {
        getImage(i);
    }

    /**
     * Loads nothing itself; the images arrive on later runScene calls while screen 3 is shown.
     * nextState is left alone, so setNextScene may come before or after this call.
     */
    public static final void setScene(byte scene, byte screen) {
        ImageCache.scene = scene;
        ImageCache.screen = screen;
        ImageCache.loaded = 0;
        GameCanvas.currentScreen = 3;
    }

    public static final void setNextScene(byte state) {
        ImageCache.nextState = state;
    }

    /**
     * Scene 1 lists 23 slots, so calls 1 to 23 each load one slot and call 24 finishes the scene.
     * Loading one slot per call lets a frame be drawn between loads.
     */
    public static final void runScene() {
        if (loaded < SCENES[scene].length) {
            getImage(SCENES[scene][loaded++]);
            return;
        }
        if (scene == 1) {
            // State 0 starts a new game on the theme in textIndex. State 1 restores a saved entry
            // as level then score, and loads its record under the theme number and a 1-based save
            // index.
            if (MenuScreen.state == 0) {
                PuzzleGame.setTheme(MenuScreen.textIndex);
                PuzzleGame.startGame();
            } else if (MenuScreen.state == 1) {
                PuzzleGame.setTheme(MenuScreen.savedTheme);
                int[] saved = MenuScreen.savedLevels[MenuScreen.savedIndex];
                PuzzleGame.startLevel(saved[0], saved[1]);
                PuzzleGame.loadRecord(String.valueOf(MenuScreen.savedTheme), MenuScreen.savedIndex + 1);
            }
            MidiPlayer.playTrack("bg1", -1);
        } else if (scene == 0) {
            MidiPlayer.playTrack("title", -1);
        }
        GameCanvas.currentScreen = screen;
        // The ranks are reloaded before state 2 is set, so the ranking screen opens with fresh
        // rows.
        if (nextState == 2) {
            MenuScreen.reloadRanks();
        }
        MenuScreen.state = nextState;
        MenuScreen.transitionOut = true;
        // Resetting to -1 makes the next scene end with MenuScreen.state -1 unless setNextScene is
        // called again.
        nextState = -1;
    }

    public static final void drawProgress(Graphics g) {
        g.setColor(0xf45f4f);
        g.drawRect(40, 155, 160, 10);
        // The multiplication comes first so integer division doesn't round to zero. In scene 0's
        // 11 slots, 5 loaded gives 800 / 11 = 72 pixels.
        g.fillRect(40, 155, 160 * loaded / SCENES[scene].length, 10);
    }
}
