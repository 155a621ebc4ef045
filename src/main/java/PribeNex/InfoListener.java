package PribeNex;

/**
 * Told by the forum client when a server answer has come for the game (event 1).
 */
public interface InfoListener {
    /**
     * PageLoader calls this with 1, and only while the forum zone isn't active.
     */
    void notifyInfo(int event);
}
