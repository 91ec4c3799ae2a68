package s3.xyz.torravia.gdx;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Work handed to the game loop from any thread. The session's loop runs it between frames, so a
 * posted task sees the game state between one update and the next.
 */
public final class SafePoint {
    private static final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    private SafePoint() {
    }

    public static void post(Runnable task) {
        queue.add(task);
    }

    /** Runs the tasks posted so far; tasks they post wait for the next safe point. */
    public static void run() {
        for (int n = queue.size(); n > 0; n--) {
            Runnable task = queue.poll();
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
