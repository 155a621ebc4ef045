package PribeNex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The online zone: a full-screen canvas that shows the forum controller's pages and hands it
 * the keys, while the forum is active.
 */
final class MainMenuScreen extends Canvas implements Runnable {
    private final ForumController controller;
    private boolean running;

    MainMenuScreen() {
        this.controller = PribeNexClient.instance.controller;
        setFullScreenMode(true);
    }

    /**
     * The running flag keeps a second showNotify from starting a second loop thread.
     */
    protected void showNotify() {
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    protected void paint(Graphics g) {
        controller.paint(g);
    }

    protected void keyPressed(int key) {
        controller.handleKey(key);
        repaint();
    }

    public void run() {
        // The loop ends once the forum closes or another canvas becomes GlobalState.canvas.
        // Running is then cleared, so the next showNotify starts a new loop.
        while (GlobalState.forumActive && GlobalState.canvas == this) {
            controller.update();
            controller.repaintIfNeeded();
            try {
                // This gives about 20 frames a second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        running = false;
    }
}
