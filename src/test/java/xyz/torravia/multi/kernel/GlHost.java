/*
 * Test support that keeps one LWJGL3 render loop for every kernel test and swaps which kernel it
 * draws. start opens the window once, builds a StagedSessionHostKernel and publishes it through a
 * volatile field that the GL thread reads each frame. stop closes the kernel's slots and
 * unpublishes it before disposing it. await polls a condition every 20 ms until a deadline, and
 * onGl runs work on the GL thread and blocks for it. Fixture and Heard record what a kernel
 * reported, so tests can wait for acks, alerts, cleared slots and named events.
 */
package xyz.torravia.multi.kernel;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.LoginState;

/**
 * One LWJGL3 window (under Xvfb) for the kernel tests: its render loop renders whichever kernel
 * a test runs, as a desktop host does. The window lives for the whole test JVM.
 */
public final class GlHost {

    /**
     * Written by test threads and read once per frame by the GL thread; volatile makes a swap
     * visible to render without locking.
     */
    static volatile StagedSessionHostKernel kernel;
    /**
     * Set once the window thread exists, so later calls reuse that window instead of opening
     * another.
     */
    private static Thread loop;

    private GlHost() {
    }

    /** A kernel over a fresh data directory under target/, rendered from now on. */
    public static StagedSessionHostKernel start(String name, long staggerMs, long timeoutMs, int attempts) throws IOException {
        return start(dir(name), staggerMs, timeoutMs, attempts);
    }

    /** A fresh data directory under target/. */
    static Path dir(String name) throws IOException {
        // Each call creates a new uniquely named directory under target/kernel-tests, creating the
        // parent if needed, so kernels never share data.
        return Files.createTempDirectory(Files.createDirectories(Paths.get("target", "kernel-tests")), name);
    }

    static StagedSessionHostKernel start(Path dir, long staggerMs, long timeoutMs, int attempts) {
        startWindow();
        StagedSessionHostKernel k = new StagedSessionHostKernel(dir, System::currentTimeMillis, staggerMs, timeoutMs,
                attempts);
        // Publishing the kernel lets the render loop draw it from its next frame on.
        kernel = k;
        return k;
    }

    public static void stop(StagedSessionHostKernel k) {
        // Slots get up to 3 s to close, and the kernel is unpublished before dispose, so later
        // frames stop drawing it before it is torn down.
        k.closeAll(3_000L);
        kernel = null;
        k.dispose();
    }

    /**
     * synchronized around the null check means concurrent first calls still start only one window.
     */
    private static synchronized void startWindow() {
        if (loop != null) {
            return;
        }
        CountDownLatch created = new CountDownLatch(1);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("kernel test");
        config.setWindowedMode(640, 360);
        config.setForegroundFPS(60);
        config.disableAudio(true);
        // The Lwjgl3Application constructor runs the loop and doesn't return while the window is
        // open, so it gets its own thread. Making that thread a daemon keeps it from holding the
        // JVM open.
        loop = new Thread(() -> new Lwjgl3Application(new ApplicationAdapter() {
            @Override
            public void create() {
                created.countDown();
            }

            @Override
            public void render() {
                // Reads the field once, so a concurrent stop can't null it between the check and
                // the render call.
                StagedSessionHostKernel k = kernel;
                if (k != null) {
                    k.render();
                }
            }
        }, config), "gl-host");
        loop.setDaemon(true);
        loop.start();
        try {
            // create counts the latch down once the window is up; after 60 s without that, the
            // test fails.
            if (!created.await(60, TimeUnit.SECONDS)) {
                fail("the GL window did not start");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs on the GL thread and waits for it. */
    static void onGl(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        // The finally counts down even when the task throws. await's result is not checked, so
        // after 10 s the caller continues either way.
        Gdx.app.postRunnable(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void await(String what, long timeoutMs, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The condition is tested before any sleep, so one that already holds returns at once.
        // Otherwise it is polled every 20 ms, and fail throws an AssertionError at the first false
        // check past the deadline.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A kernel under test with what it told its listeners, and the steps the tests share. */
    static final class Fixture {
        final StagedSessionHostKernel kernel;
        final Heard heard = new Heard();
        final List<FleetEvent> events = new CopyOnWriteArrayList<>();

        Fixture(StagedSessionHostKernel kernel) {
            this.kernel = kernel;
            // Listeners are attached on construction, so only what the kernel reports from then on
            // is recorded.
            kernel.addListener(heard);
            kernel.addEventListener(events::add);
        }

        /** "slot:outcome" of each event of that name, in order. */
        List<String> events(String name) {
            // For example, an event on slot 3 with outcome TIMEOUT gives "3:TIMEOUT".
            return events.stream().filter(e -> e.name().equals(name)).map(e -> e.slot() + ":" + e.outcome())
                    .collect(Collectors.toList());
        }

        /** Logs hero{slot} into each slot with a ticket and waits until each login is complete. */
        void loggedIn(int... slots) {
            // Completions are counted before submitting, so earlier logins in the same fixture
            // don't satisfy the wait; with 1 already complete and slots 1 and 2 requested, it
            // waits for 3.
            int before = events("login.slot.complete").size();
            List<LoginPlan.Request> requests = new ArrayList<>();
            for (int slot : slots) {
                requests.add(LoginPlan.Request.ticket(0, slot, "hero" + slot, "ticket-" + slot));
            }
            kernel.coordinator().submit(new LoginPlan(requests, null));
            await("logins complete", 15_000L, () -> events("login.slot.complete").size() == before + slots.length);
        }

        void inGame(int slot) {
            await("slot " + slot + " in the game", 15_000L,
                    () -> kernel.snapshot(slot).loginState() == LoginState.IN_GAME);
        }

        CommandAck command(String id, int slot, AutoCommandType type, CommandOrigin origin, Map<String, String> args) {
            // The ack arrives through the Heard listener, and ack waits up to 5 s for it.
            kernel.submit(new AutoCommand(id, slot, type, args, origin, "test"));
            return heard.ack(id);
        }

        boolean raised(int slot, AlertCause cause, boolean active) {
            // Matches against the listener history, so an alert raised and later cleared still
            // matches with active true.
            return heard.alerts.stream().anyMatch(a -> a.slot() == slot && a.cause() == cause && a.active() == active);
        }

        void stop() {
            GlHost.stop(kernel);
        }
    }

    /** What a kernel told its listeners. */
    static final class Heard implements ControlListener {
        final List<CommandAck> acks = new CopyOnWriteArrayList<>();
        final List<AutoConfigState> configs = new CopyOnWriteArrayList<>();
        final List<AlertEvent> alerts = new CopyOnWriteArrayList<>();
        final List<Integer> cleared = new CopyOnWriteArrayList<>();

        @Override
        public void onAck(CommandAck ack) {
            acks.add(ack);
        }

        @Override
        public void onConfigState(AutoConfigState state) {
            configs.add(state);
        }

        @Override
        public void onAlert(AlertEvent alert) {
            alerts.add(alert);
        }

        @Override
        public void onSlotCleared(int slot) {
            cleared.add(slot);
        }

        /**
         * Fails after 5 s if no ack with that id arrived; otherwise it returns the first such ack.
         */
        CommandAck ack(String commandId) {
            await("ack " + commandId, 5_000L, () -> acks.stream().anyMatch(a -> a.commandId().equals(commandId)));
            return acks.stream().filter(a -> a.commandId().equals(commandId)).findFirst().get();
        }
    }
}
