/*
 * Ties the MIDlet lifecycle to the game. The first startApp loads the splash logo, launches
 * GameCanvas and initialises MenuScreen2; a later startApp resumes through showNotify, and
 * pauseApp pauses through hideNotify. The static instance is set on that first start, which
 * exitGame and readAppProperty rely on.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MainMIDlet extends MIDlet {
    public static MainMIDlet instance = null;

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public final void pauseApp() {
        if (GameCanvas.instance != null) {
            GameCanvas.instance.hideNotify();
        }
    }

    public final void startApp() throws MIDletStateChangeException {
        Display display;
        if ((display = Display.getDisplay(this)).getCurrent() == null || MainMIDlet.instance == null) {
            MainMIDlet.instance = this;
            SplashScreen.loadLogo();
            GameCanvas.launch(display);
            MenuScreen2.init();
            return;
        }
        GameCanvas.instance.showNotify();
    }

    /**
     * running is cleared first so the loop thread stops, and MIDI is released before the platform
     * is told the MIDlet is destroyed.
     */
    public static final void exitGame() {
        try {
            GameCanvas.running = false;
            MidiPlayer.release();
            MainMIDlet.instance.destroyApp(true);
            MainMIDlet.instance.notifyDestroyed();
        } catch (MIDletStateChangeException error) {
            error.printStackTrace();
        }
    }

    public static final String readAppProperty(String key) {
        return MainMIDlet.instance.getAppProperty(key);
    }
}
