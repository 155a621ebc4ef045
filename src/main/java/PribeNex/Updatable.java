package PribeNex;

/**
 * Advanced once a frame by the screen that shows it.
 */
public interface Updatable {
    /**
     * Runs once a frame on the showing screen's thread, so a slow update holds back that screen's
     * next frame.
     */
    void update();
}
