/*
 * Runs the game's canvas and its single loop thread, keeping all state in static fields that the
 * screen modules read directly. The byte currentScreen picks which module gets each paint, update,
 * key and pointer event: 0 splash, 1 menu, 2 puzzle and 3 progress. MenuScreen2 is painted over
 * every screen and is offered each key press first. launch must run before flush or any code that
 * reads instance, and clearing running ends the loop in run.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance = null;
    public static int keyStamp = -1;
    public static boolean keyInputEnabled = true;
    public static int lastKeyPressed;
    public static int lastKeyReleased;
    /**
     * Counts paint calls, not loop iterations, so it also rises on paints the system requests.
     */
    public static int frameCount;
    public static boolean running = true;
    private static Thread gameThread = null;
    /**
     * Target length of one loop iteration in milliseconds; 100 gives about ten updates a second.
     */
    public static int frameTime = 100;
    public static byte currentScreen = 1;

    public static final void launch(Display display) {
        GameCanvas.instance = new GameCanvas();
        GameCanvas.instance.setFullScreenMode(true);
        display.setCurrent(GameCanvas.instance);
        GameCanvas.gameThread = new Thread(GameCanvas.instance);
        GameCanvas.gameThread.setPriority(Thread.MAX_PRIORITY);
        GameCanvas.gameThread.start();
        // With the default currentScreen of 1, the startup scene is requested from ImageCache only
        // after the loop thread is already running.
        if (currentScreen == 1) {
            ImageCache.setScene((byte) 0, (byte) 1);
        }
    }

    public final void paint(Graphics g) {
        ++GameCanvas.frameCount;
        g.setFont(GraphicsUtil.defaultFont);
        // The clip is reset to the full 240 by 320 screen because helpers such as
        // GraphicsUtil.drawClippedImage leave a narrow clip set.
        g.setClip(0, 0, 240, 320);
        // -1 sets the low 24 bits to 0xFFFFFF, so every frame starts cleared to white.
        g.setColor(-1);
        g.fillRect(0, 0, 240, 320);
        switch (GameCanvas.currentScreen) {
            case 0: {
                SplashScreen.drawSplash(g);
                break;
            }
            case 1: {
                MenuScreen.paint(g);
                break;
            }
            case 2: {
                PuzzleGame.paint(g);
                break;
            }
            case 3: {
                ImageCache.drawProgress(g);
                break;
            }
        }
        // The SMS payment page is painted last so it sits above every screen.
        MenuScreen2.paint(g);
    }

    /**
     * Called once per loop iteration, before the repaint; screens 0 and 1 have no per-frame step
     * and change only through the input handlers.
     */
    public static final void update() {
        switch (GameCanvas.currentScreen) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                PuzzleGame.tick();
                break;
            }
            case 3: {
                ImageCache.runScene();
                break;
            }
        }
    }

    public final void keyPressed(int key) {
        if (!GameCanvas.keyInputEnabled) {
            return;
        }
        // The payment page, while shown, takes the key before the current screen sees it.
        if (MenuScreen2.keyPressed(key)) {
            return;
        }
        GameCanvas.lastKeyPressed = key;
        // keyStamp becomes 10000 on a press and 20000 on a release, so its value shows which kind
        // of key event came last.
        GameCanvas.keyStamp = 10000;
        switch (GameCanvas.currentScreen) {
            case 0: {
                SplashScreen.handleInput();
                break;
            }
            case 1: {
                MenuScreen.update();
                break;
            }
            case 2: {
                PuzzleGame.handleKeyPress();
            }
        }
    }

    public final void keyReleased(int key) {
        if (!GameCanvas.keyInputEnabled) {
            return;
        }
        GameCanvas.lastKeyReleased = key;
        keyStamp = 20000;
        switch (GameCanvas.currentScreen) {
            case 0: {
                break;
            }
            case 1: {
                MenuScreen.onKeyReleased();
                break;
            }
            case 2: {
                PuzzleGame.handleKeyRelease();
            }
        }
    }

    /**
     * Touch input reaches only the puzzle screen; taps on the other screens are dropped.
     */
    public final void pointerPressed(int x, int y) {
        switch (GameCanvas.currentScreen) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                PuzzleGame.handleGameTap(x, y);
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        switch (GameCanvas.currentScreen) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                PuzzleGame.handlePointerRelease(x, y);
            }
        }
    }

    public final void showNotify() {
        MidiPlayer.resume();
    }

    public final void hideNotify() {
        MidiPlayer.stop();
        // Leaving the display stops the music and, during a puzzle, sets its pause flag.
        if (GameCanvas.currentScreen == 2) {
            PuzzleGame.isPaused = true;
        }
    }

    /**
     * repaint only queues a paint; serviceRepaints blocks until it has run, so the screen is
     * updated before flush returns.
     */
    public static final void flush() {
        GameCanvas.instance.repaint();
        GameCanvas.instance.serviceRepaints();
    }

    /**
     * Each iteration runs update, queues a repaint, then spins until frameTime milliseconds have
     * passed since the iteration began, sleeping 10 ms on passes 0, 16, 32 and so on. Time spent
     * in update counts toward the frame, so a slow update shortens the wait instead of lengthening
     * the frame.
     */
    public final void run() {
        while (GameCanvas.running) {
            long startTime = System.currentTimeMillis();
            GameCanvas.update();
            this.repaint();
            int loopCounter = 0;
            long elapsed = System.currentTimeMillis();
            // 等到本帧时长用完，每 16 次循环让出 10ms
            while (elapsed - startTime < frameTime) {
                elapsed = System.currentTimeMillis();
                if ((loopCounter & 0xF) == 0) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException error) {
                        error.printStackTrace();
                    }
                }
                loopCounter++;
            }
            Thread.yield();
        }
    }
}
