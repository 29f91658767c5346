import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet jar in MicroEmulator's headless host (one MIDlet per JVM) and presses keys as
 * the phone does. The game's classes are reached through the MIDlet's class loader.
 */
final class Phone {
    /**
     * Negative codes are the emulator's game-key codes; STAR and POUND are the ASCII codes of '*'
     * and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, POUND = 35;
    private static DisplayAccess display;
    private static ClassLoader loader;

    static void start() {
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "target/linkup.jar" });
        // Both are read once after start; get, set and call need loader to see the game's classes.
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Starts the MIDlet and goes from the splash to the title prompt. */
    static void toTitle() {
        start();
        await("GameCanvas", "currentScreen", 0);
        key(FIRE);
        await("GameCanvas", "currentScreen", 1);
    }

    /**
     * The 200 ms pause lets the game loop handle the key before the next one.
     */
    static void key(int code) {
        display.keyPressed(code);
        display.keyReleased(code);
        pause(200);
    }

    /**
     * No pause after release, so the next step follows at once.
     */
    static void hold(int code, long ms) {
        display.keyPressed(code);
        pause(ms);
        display.keyReleased(code);
    }

    /** From the title prompt or the title list: selects an entry of the list. */
    static void openEntry(int entry) {
        // The title prompt takes one FIRE before the list shows.
        if ((Boolean) get("MenuScreen", "introActive")) {
            key(FIRE);
        }
        await("MenuScreen", "slideOffset", 0);
        while (num("MenuScreen", "selectedSlot") != entry) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** New game on the shown theme: passes its SMS check with the stand-in set to sent. */
    static void newGame() {
        toTitle();
        openEntry(0);
        await("MenuScreen", "state", 0);
        while (!(Boolean) get("MenuScreen2", "visible")) {
            key(FIRE);
        }
        set("SmsHelper", "answer", (byte) 0);
        key(LEFT_SOFT);
        await("MenuScreen2", "state", 1);
        key(LEFT_SOFT);
        await("MenuScreen2", "state", 3);
        key(RIGHT_SOFT);
        key(FIRE);
        await("GameCanvas", "currentScreen", 2);
        // Play starts only when the wipe ends.
        await("PuzzleGame", "wipeType", -1);
        // No bonus pairs: their panels would take the keys of the tests that don't look for them.
        set("PuzzleGame", "bonusCount", (byte) 8);
    }

    static int[][] grid() {
        return (int[][]) get("PuzzleGame", "grid");
    }

    /** Moves the cursor with the joystick to a cell of the board. */
    static void moveTo(int row, int col) {
        // Only DOWN and RIGHT are pressed, so the target must be reachable with those keys.
        while (num("PuzzleGame", "centerRow") != row) {
            key(DOWN);
        }
        while (num("PuzzleGame", "centerCol") != col) {
            key(RIGHT);
        }
    }

    /** Leaves only a pair of tile 0 on the board, waits for the board to settle and returns it. */
    static int[][] lastPair() {
        int[][] grid = grid();
        for (int i = 1; i < grid.length - 1; i++) {
            for (int j = 1; j < grid[i].length - 1; j++) {
                // Row 1, columns 1 and 2 get tile 0 and the other inner cells become -100; the
                // border rows and columns are left alone.
                grid[i][j] = i == 1 && j < 3 ? 0 : -100;
            }
        }
        // The board may move tiles while it settles, so the pair is found again afterwards.
        pause(1500);
        int[][] pair = new int[2][];
        for (int i = 1, n = 0; i < grid.length - 1; i++) {
            for (int j = 1; j < grid[i].length - 1; j++) {
                if (grid[i][j] == 0) {
                    pair[n++] = new int[] { i, j };
                }
            }
        }
        return pair;
    }

    static void select(int[] cell) {
        moveTo(cell[0], cell[1]);
        key(FIRE);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    static void tap(int x, int y) {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        pause(250);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Class<?> type(String name) {
        try {
            // Initializes the class through the MIDlet's loader, so its static state is the one
            // the game uses.
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) {
        try {
            // A null target: only static fields can be read.
            return field(cls, name).get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String cls, String name) {
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) {
        try {
            field(cls, name).set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String cls, String name, Object... args) {
        try {
            for (Method m : type(cls).getDeclaredMethods()) {
                // Takes the first method with this name and argument count; overloads of the same
                // count are not told apart.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to 15 s for a static field to hold a value (compared as text). */
    static void await(String cls, String name, Object value) {
        long end = System.currentTimeMillis() + 15000;
        // Compared as text, so a Byte 0 matches an Integer 0 and false matches "false".
        while (!String.valueOf(get(cls, name)).equals(String.valueOf(value))) {
            if (System.currentTimeMillis() > end) {
                // AssertionError makes JUnit report a failure, not an error; the field is read
                // again for the message.
                throw new AssertionError(cls + "." + name + " is " + get(cls, name) + ", not " + value);
            }
            pause(50);
        }
    }
}
