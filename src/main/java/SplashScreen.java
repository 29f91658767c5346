import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo shown before anything else; any key starts loading the title scene.
 */
public final class SplashScreen {
    private static Image logo = null;

    public static final void loadLogo() {
        SplashScreen.logo = GraphicsUtil.loadPackedImage("logo");
        // If the logo fails to load, currentScreen keeps its old value.
        if (SplashScreen.logo != null) {
            GameCanvas.currentScreen = 0;
        }
    }

    public static final void drawSplash(Graphics g) {
        g.drawImage(SplashScreen.logo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Any key loads scene 0 and then shows screen 1.
     */
    public static final void handleInput() {
        ImageCache.setScene((byte) 0, (byte) 1);
    }
}
