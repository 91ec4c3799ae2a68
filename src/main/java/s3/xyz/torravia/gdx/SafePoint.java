package s3.xyz.torravia.gdx;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Tasks handed to the game loop from other threads. The loop runs them between frames, where the
 * game's state is safe to read.
 */
public final class SafePoint {

    /**
     * One static queue is shared by every caller.
     */
    private static final ConcurrentLinkedQueue<Runnable> QUEUE = new ConcurrentLinkedQueue<>();

    private SafePoint() {
    }

    /** Queues a task for the next safe point; any thread may call this. */
    public static void post(Runnable task) {
        QUEUE.add(task);
    }

    /** Runs every queued task, in posting order, on the calling game-loop thread. */
    public static void drain() {
        Runnable task;
        // A task posted while draining also runs in this same drain, since polling continues until
        // the queue is empty.
        while ((task = QUEUE.poll()) != null) {
            task.run();
        }
    }
}
