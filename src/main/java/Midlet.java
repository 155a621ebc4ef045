/*
 * Creates one GameScreen on the first startApp and reuses it on later starts; pausing calls its
 * hideNotify, and destroyApp does nothing.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet {
    GameScreen canvas;
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
    protected void pauseApp() {
        if (canvas != null) {
            canvas.hideNotify();
        }
    }
    protected void startApp() {
        if (canvas == null) {
            canvas = new GameScreen(this);
        }
    }
}
