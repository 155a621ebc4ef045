package PribeNex;

import java.util.Vector;

/**
 * Runs HTTP tasks one at a time on a worker thread, which lives while tasks wait. A task may
 * add the next one from its own callback.
 */
final class RequestQueue implements Runnable {
    private final Vector tasks;
    private final int capacity;
    private boolean running;
    private Thread worker;
    private HttpTask current;

    RequestQueue(int capacity) {
        this.capacity = capacity;
        this.tasks = new Vector(capacity);
    }

    synchronized void start() {
        running = true;
    }

    synchronized void add(HttpTask task) {
        // Before start, after stop, or when full, the task is dropped without notice.
        if (!running || tasks.size() >= capacity) {
            return;
        }
        tasks.addElement(task);
        // The worker starts on demand and clears worker itself when the queue empties, so a later
        // add starts a new one.
        if (worker == null) {
            worker = new Thread(this);
            worker.start();
        }
    }

    /** Drops the waiting tasks and the answer of the running one. */
    synchronized void cancel() {
        tasks.removeAllElements();
        if (current != null) {
            current.cancelled = true;
        }
    }

    synchronized void stop() {
        cancel();
        running = false;
    }

    public void run() {
        while (true) {
            HttpTask task;
            synchronized (this) {
                // This is checked under the same lock as add, so a task added just as the worker
                // quits is never left waiting.
                if (tasks.isEmpty() || !running) {
                    worker = null;
                    current = null;
                    return;
                }
                task = (HttpTask) tasks.elementAt(0);
                tasks.removeElementAt(0);
                current = task;
            }
            // The task runs outside the lock, so add and cancel aren't held up by the network
            // exchange.
            task.run();
        }
    }
}
