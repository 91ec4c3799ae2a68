package xyz.torravia.multi.kernel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import xyz.torravia.multi.DuplicateAccountGuard;
import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.RmsLayout;
import xyz.torravia.multi.SessionContext;
import xyz.torravia.multi.Universes;
import xyz.torravia.multi.control.AckStatus;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.CommandAck;
import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.CommandPolicy;
import xyz.torravia.multi.control.ConfigSource;
import xyz.torravia.multi.control.ControlListener;
import xyz.torravia.multi.control.ControlMessageKind;
import xyz.torravia.multi.control.FleetEvent;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionHostKernel;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.control.SlotIdentity;
import xyz.torravia.multi.fleet.AlertSignals;
import xyz.torravia.multi.fleet.AutoKeys;
import xyz.torravia.multi.telemetry.DiagFleetEvents;
import xyz.torravia.multi.telemetry.GameReading;
import xyz.torravia.multi.telemetry.NdjsonTelemetrySink;
import xyz.torravia.multi.telemetry.RateSampler;
import xyz.torravia.multi.telemetry.TelemetryEventSink;
import xyz.torravia.multi.telemetry.TraceContext;

/**
 * The desktop session host: one session per universe slot, all in this process. The hero (the
 * focused slot) is drawn every frame and the staged slots at the pace {@link RenderCadence}
 * allows, each into its own frame buffer; every open session's game advances every frame.
 * Commands and patches reach a slot's game thread through {@link InProcessControlTransport};
 * logins go through {@link StaggeredLoginCoordinator}; listeners hear acks, config states,
 * identities, inventories and alerts on one delivery thread. Telemetry goes to
 * {@code fleet-telemetry.ndjson} in the data directory.
 *
 * <p>{@link #render()} runs on the GL thread; every other method may be called from any thread.
 */
public final class StagedSessionHostKernel implements SessionHostKernel {

    /** One value handed to a listener. */
    public interface Delivery {
        /**
         * Run on the single delivery thread, so every listener hears values in the order they were
         * fanned out.
         */
        void to(ControlListener listener);
    }

    /** What each delivery kind calls on a listener. */
    public static final class FanOut {
        private FanOut() {
        }

        public static void deliverConfig(AutoConfigState state, ControlListener listener) {
            listener.onConfigState(state);
        }

        public static void deliverIdentity(SlotIdentity identity, ControlListener listener) {
            listener.onSlotIdentity(identity);
        }

        public static void deliverAck(CommandAck ack, ControlListener listener) {
            listener.onAck(ack);
        }

        public static void deliverAlert(AlertEvent alert, ControlListener listener) {
            listener.onAlert(alert);
        }

        public static void deliverInventory(InventorySnapshot snapshot, ControlListener listener) {
            listener.onInventory(snapshot);
        }
    }

    public static final String TELEMETRY_FILE = "fleet-telemetry.ndjson";
    /** Period of each slot's beat: snapshot, telemetry, alerts, config changes made in the game. */
    public static final long BEAT_MS = 250L;
    public static final long DEFAULT_LOGIN_STAGGER_MS = 3_000L;
    public static final long DEFAULT_LOGIN_TIMEOUT_MS = 30_000L;
    public static final int DEFAULT_LOGIN_ATTEMPTS = 3;

    /** Free bag slots at or below which the bag counts as nearly full. */
    static final int BAG_NEARLY_FULL_FREE = 2;
    /** Deaths within DEATH_WINDOW_MS that make a death loop. */
    static final int DEATH_LOOP_DEATHS = 3;
    /**
     * Ten minutes.
     */
    static final long DEATH_WINDOW_MS = 10 * 60_000L;
    /** A slot whose fleet slot ends within this time is expiring. */
    static final long EXPIRING_WITHIN_MS = 30 * 60_000L;
    static final int DIALOG_STUCK_SECONDS = 60;
    /** How long an unexpected zone change stays raised. */
    static final long ZONE_CHANGE_ALERT_MS = 60_000L;

    private static final AtomicInteger THREADS = new AtomicInteger();
    /**
     * Kernels not yet disposed; the shutdown hook closes the telemetry of each one.
     */
    private static final Set<StagedSessionHostKernel> LIVE = ConcurrentHashMap.newKeySet();

    static {
        // Telemetry is closed (flushed) at exit, whichever way the process ends.
        Runtime.getRuntime().addShutdownHook(newKernelThread(new KernelTask(1)));
    }

    /**
     * Fixed for the kernel's life. Each per-slot array below has capacity + 1 entries so slot
     * numbers index directly, and entry 0 is never set.
     */
    private final int capacity = Universes.count();
    private final Path dataDir;
    private final LongSupplier clock;
    private final boolean[] open;
    private final CountDownLatch[] closing;
    private final AtomicReferenceArray<NsoSession> sessions;
    private final AtomicReferenceArray<SlotControl> controls;
    private final StageSet stage;
    private final RenderCadence cadence;
    private final ConcurrentLinkedQueue<Runnable> glTasks = new ConcurrentLinkedQueue<>();
    private final List<ControlListener> listeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<FleetEvent>> eventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, AlertEvent> activeAlerts = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ExecutorService delivery;
    private final ScheduledExecutorService scheduler;
    private final InProcessControlTransport transport;
    private final StaggeredLoginCoordinator coordinator;
    private final DiagFleetEvents diag;
    private final TelemetryEventSink telemetry;
    private final ProcessExit processExit = new ProcessExit();
    private volatile Thread glThread;
    private volatile boolean windowFocused = true;
    private long frameNanosSum;
    private int frameCount;
    private long lastFrameAt;

    public StagedSessionHostKernel(Path dataDir, LongSupplier clock) {
        this(dataDir, clock, DEFAULT_LOGIN_STAGGER_MS, DEFAULT_LOGIN_TIMEOUT_MS, DEFAULT_LOGIN_ATTEMPTS);
    }

    /**
     * @param dataDir the host's data directory: the slots' record stores and the telemetry file
     * @param loginStaggerMs pause between two logins of the coordinator
     * @param loginTimeoutMs time one login attempt may take, from its start to the game
     * @param loginAttempts attempts of one login before it is reported failed
     */
    public StagedSessionHostKernel(Path dataDir, LongSupplier clock, long loginStaggerMs,
            long loginTimeoutMs, int loginAttempts) {
        this.dataDir = dataDir;
        this.clock = clock;
        open = new boolean[capacity + 1];
        closing = new CountDownLatch[capacity + 1];
        sessions = new AtomicReferenceArray<>(capacity + 1);
        controls = new AtomicReferenceArray<>(capacity + 1);
        stage = new StageSet(capacity);
        cadence = new RenderCadence(capacity);
        delivery = Executors.newSingleThreadExecutor(new KernelThreadFactory());
        // One thread runs every beat and login step, so they never overlap.
        scheduler = Executors.newSingleThreadScheduledExecutor(new KernelThreadFactory());
        transport = new InProcessControlTransport(capacity, clock);
        coordinator = new StaggeredLoginCoordinator(this, new LoginScheduler(scheduler), loginStaggerMs,
                loginTimeoutMs, loginAttempts);
        diag = new DiagFleetEvents(capacity);
        telemetry = new NdjsonTelemetrySink(dataDir.resolve(TELEMETRY_FILE), clock, new RateSampler(clock));
        LIVE.add(this);
    }

    // ---- merged-lambda entry points

    public static void deliver(StagedSessionHostKernel kernel, Delivery delivery) {
        // Iterates a snapshot, so a listener added during delivery misses this value.
        for (ControlListener listener : kernel.listeners) {
            try {
                delivery.to(listener);
            } catch (RuntimeException e) {
                // One failing listener does not keep the value from the others.
                System.err.println("control listener failed: " + e);
            }
        }
    }

    /** The shutdown hook: closes the telemetry of every kernel still running. */
    public static void runHook() {
        for (StagedSessionHostKernel kernel : LIVE) {
            kernel.telemetry.close();
        }
    }

    public static Thread newKernelThread(Runnable task) {
        Thread thread = new Thread(task, "session-kernel-" + THREADS.incrementAndGet());
        // Daemon threads do not keep the process alive, including the one that shutdownThenExit
        // starts.
        thread.setDaemon(true);
        return thread;
    }

    // ---- SessionHostKernel

    @Override
    public int capacity() {
        return capacity;
    }

    @Override
    public synchronized boolean isOpen(int slot) {
        // Out-of-range slots count as closed instead of throwing.
        return slot >= 1 && slot <= capacity && open[slot];
    }

    /** Boots the slot's universe (on the GL thread, at the next frame when called elsewhere). */
    @Override
    public void open(int slot) {
        checkSlot(slot);
        synchronized (this) {
            // The flag is set under the lock so two concurrent opens boot only once. Each open
            // gets a fresh latch for its later close.
            if (open[slot]) {
                return;
            }
            open[slot] = true;
            closing[slot] = new CountDownLatch(1);
        }
        // Before the first render glThread is null, so the boot is queued.
        onGlThread(() -> boot(slot));
    }

    /** Logs the slot out; it counts as closed at once, and is cleared when the logout is done. */
    @Override
    public void close(int slot) {
        checkSlot(slot);
        synchronized (this) {
            if (!open[slot]) {
                return;
            }
            // The slot counts as closed at once, so liveControl rejects new commands and patches
            // while the logout still runs.
            open[slot] = false;
        }
        synchronized (stage) {
            stage.remove(slot);
        }
        onGlThread(() -> {
            NsoSession session = sessions.get(slot);
            if (session == null) {
                cleared(slot);
            } else {
                // cleared runs once the logout completes, and it counts down the slot's latch.
                session.requestLogout(() -> cleared(slot));
            }
        });
    }

    /**
     * Closes every open slot and waits up to {@code timeoutMs} for their logouts; true when all
     * finished. On the GL thread it cannot wait (the logouts run there) and reports what is done.
     */
    @Override
    public boolean closeAll(long timeoutMs) {
        List<CountDownLatch> pending = new ArrayList<>();
        for (int slot = 1; slot <= capacity; slot++) {
            CountDownLatch done;
            synchronized (this) {
                // The latch is taken before close so the wait covers exactly this close. Slots
                // already closed are skipped.
                done = open[slot] ? closing[slot] : null;
            }
            if (done != null) {
                pending.add(done);
                close(slot);
            }
        }
        // One deadline is shared by all slots; for example, 5000 ms bounds the whole wait, not
        // each slot.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        // On the GL thread the logouts need later frames, so it only reports latches that are
        // already at zero.
        boolean wait = Thread.currentThread() != glThread;
        for (CountDownLatch done : pending) {
            try {
                long left = deadline - System.nanoTime();
                // Clamped to zero, so once the deadline has passed, await only reports the latch's
                // current state.
                if (!(wait ? done.await(Math.max(0L, left), TimeUnit.NANOSECONDS) : done.getCount() == 0)) {
                    return false;
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    @Override
    public void focus(int slot) {
        // 0 passes the check and is handed to the stage as is.
        if (slot != 0 && !isOpen(slot)) {
            return;
        }
        int previous;
        synchronized (stage) {
            previous = stage.hero();
            stage.focus(slot);
        }
        // Sessions are told only on a change. Slot 0 has no session, so a previous hero of 0 is
        // skipped.
        if (previous != slot) {
            onGlThread(() -> {
                NsoSession old = sessions.get(previous);
                if (old != null) {
                    old.windowFocusChanged(false);
                }
                NsoSession hero = sessions.get(slot);
                if (hero != null) {
                    // The new hero hears the host window's real focus, not simply true.
                    hero.windowFocusChanged(windowFocused);
                }
            });
        }
        event("kernel.stage.focus", AckStatus.APPLIED.name(), slot, FleetEvent.Kind.SESSION, null);
    }

    @Override
    public int focusedSlot() {
        synchronized (stage) {
            return stage.hero();
        }
    }

    @Override
    public int[] stageSlots() {
        synchronized (stage) {
            return stage.slots();
        }
    }

    /**
     * Stages the open slots of the list (at most {@link #MAX_STAGE_SLOTS}); the hero stays staged
     * whatever the list says.
     */
    @Override
    public void setStage(int[] slots) {
        List<Integer> wanted = new ArrayList<>();
        synchronized (stage) {
            // The hero goes first so it stays staged and counts toward the limit.
            int hero = stage.hero();
            if (hero != 0) {
                wanted.add(hero);
            }
            for (int slot : slots) {
                // Keeps the list's order and drops closed and duplicate slots. Example: hero 2 and
                // list [5, 2, 5, 9] with 9 closed gives [2, 5]. isOpen takes the kernel lock
                // inside the stage lock, so the stage lock must never be taken while the kernel
                // lock is held.
                if (wanted.size() < MAX_STAGE_SLOTS && isOpen(slot) && !wanted.contains(slot)) {
                    wanted.add(slot);
                }
            }
            int[] before = stage.slots();
            stage.set(wanted.stream().mapToInt(Integer::intValue).toArray());
            for (int slot : wanted) {
                if (indexOf(before, slot) < 0) {
                    // A newly staged slot is drawn at the next frame.
                    cadence.reset(slot);
                }
            }
        }
        event("kernel.stage.set", AckStatus.APPLIED.name(), 0, FleetEvent.Kind.SESSION, null);
    }

    @Override
    public void submit(AutoConfigPatch patch) {
        SlotControl control = liveControl(patch.slot());
        if (control == null) {
            // A patch for a closed slot is rejected before it is sequenced, with revision 0.
            ack(patch.commandId(), patch.slot(), AckStatus.REJECTED_INVALID, "slot is not open", 0L);
            event("kernel.patch.apply", AckStatus.REJECTED_INVALID.name(), patch.slot(), FleetEvent.Kind.PATCH,
                    patch.origin(), patch.commandId(), "slot is not open");
            return;
        }
        // A patch that needs confirmation is refused with the current revision, and it is never
        // sequenced or applied.
        if (CommandPolicy.needsConfirmation(patch)) {
            ack(patch.commandId(), patch.slot(), AckStatus.REJECTED_NEEDS_CONFIRMATION, "", control.revision);
            event("agent.patch.needs_confirmation", AckStatus.REJECTED_NEEDS_CONFIRMATION.name(), patch.slot(),
                    FleetEvent.Kind.AGENT, patch.origin(), patch.commandId(), "");
            return;
        }
        transport.send(patch);
        // The patch is posted straight to the game thread; its revision check happens there.
        control.controlPort.post(TraceContext.wrap(() -> applyPatch(control, patch)));
    }

    @Override
    public void submit(AutoCommand command) {
        SlotControl control = liveControl(command.slot());
        if (control == null) {
            ack(command.commandId(), command.slot(), AckStatus.REJECTED_INVALID, "slot is not open", 0L);
            event("kernel.command.rejected", AckStatus.REJECTED_INVALID.name(), command.slot(), FleetEvent.Kind.COMMAND,
                    command);
            return;
        }
        // The origin check comes before the confirmation check, so an origin that is not allowed
        // is never asked to confirm.
        if (!CommandPolicy.isAllowedOrigin(command)) {
            ack(command.commandId(), command.slot(), AckStatus.REJECTED_INVALID,
                    command.type() + " is not allowed from " + command.origin(), control.revision);
            event("kernel.command.rejected", AckStatus.REJECTED_INVALID.name(), command.slot(), FleetEvent.Kind.COMMAND,
                    command);
            return;
        }
        if (CommandPolicy.needsConfirmation(command)) {
            ack(command.commandId(), command.slot(), AckStatus.REJECTED_NEEDS_CONFIRMATION, "", control.revision);
            event("agent.command.needs_confirmation", AckStatus.REJECTED_NEEDS_CONFIRMATION.name(), command.slot(),
                    FleetEvent.Kind.AGENT, command);
            return;
        }
        // The slot's handler posts the command to its game thread; the APPLIED or refused ack
        // comes later, from execute.
        transport.send(command);
    }

    @Override
    public SessionTelemetrySnapshot snapshot(int slot) {
        // Reads controls rather than liveControl, so a closed slot whose logout is still running
        // returns a real snapshot.
        SlotControl control = slot >= 1 && slot <= capacity ? controls.get(slot) : null;
        return control == null ? SessionTelemetrySnapshot.empty(slot) : control.snapshot(now());
    }

    @Override
    public void addListener(ControlListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControlListener listener) {
        listeners.remove(listener);
    }

    // ---- host entry points

    /** One frame, on the GL thread: queued opens and closes, then every open session's step and draws. */
    public void render() {
        // Recorded on every frame; until the first one, onGlThread queues everything.
        glThread = Thread.currentThread();
        Runnable task;
        // Tasks added while the queue drains also run in this frame, so opens boot before the loop
        // below.
        while ((task = glTasks.poll()) != null) {
            task.run();
        }
        long now = System.nanoTime();
        cadence.beginFrame(now);
        if (lastFrameAt != 0) {
            frameNanosSum += now - lastFrameAt;
            frameCount++;
        }
        lastFrameAt = now;
        int hero;
        int[] staged;
        synchronized (stage) {
            hero = stage.hero();
            staged = stage.slots();
        }
        int drawn = 0;
        for (int slot = 1; slot <= capacity; slot++) {
            SlotControl control = controls.get(slot);
            if (control == null) {
                continue;
            }
            NsoSession session = control.session;
            // A session that is not GL-ready is never drawn. The hero draws every frame; a staged
            // slot draws only when the cadence says it is due.
            boolean draw = session.glReady()
                    && (slot == hero || (indexOf(staged, slot) >= 0 && cadence.isDue(slot)));
            try {
                // Every open session advances each frame, whether or not it is drawn.
                session.drainReaper();
                session.pulse();
                session.setDrawEnabled(draw);
                if (draw) {
                    session.listener().render();
                    drawn++;
                    if (slot != hero) {
                        // Only staged slots are paced; while the window is unfocused they are
                        // marked for slower drawing.
                        cadence.markDrawn(slot, !windowFocused);
                    }
                }
            } catch (RuntimeException e) {
                // A failing session raises its crash signal and the frame goes on for the other
                // slots.
                control.signals().crashed(true);
                System.err.println("session " + slot + " failed: " + e);
            }
        }
        if (frameCount > 0) {
            // The average since the first frame, in microseconds. Example: 50_000_000 ns over 3
            // intervals gives 16_666.
            telemetry.stageFrame(hero, staged.length, cadence.level(), frameNanosSum / frameCount / 1000L, drawn);
        }
    }

    /** The host window gained or lost focus: the hero hears it, and staged slots draw slower while unfocused. */
    public void windowFocusChanged(boolean focused) {
        // Set before the hero hears it, so markDrawn in later frames already paces for the new
        // focus.
        windowFocused = focused;
        onGlThread(() -> {
            // The hero is read when the task runs, not when this is called.
            NsoSession hero = sessions.get(focusedSlot());
            if (hero != null) {
                hero.windowFocusChanged(focused);
            }
        });
    }

    /** The slot's latest drawn frame while it is staged, else null. */
    public TextureRegion frame(int slot) {
        NsoSession session = slot >= 1 && slot <= capacity ? sessions.get(slot) : null;
        synchronized (stage) {
            if (session == null || !stage.contains(slot)) {
                return null;
            }
        }
        return session.frameRegion();
    }

    /** The slot's session once booted (it stays after a close, at its login screen), else null. */
    public NsoSession session(int slot) {
        return slot >= 1 && slot <= capacity ? sessions.get(slot) : null;
    }

    public StaggeredLoginCoordinator coordinator() {
        return coordinator;
    }

    public InProcessControlTransport transport() {
        return transport;
    }

    /** The diagnostics ring every session's context carries. */
    public DiagFleetEvents diagFleetEvents() {
        return diag;
    }

    /** The slot's latest config state, or null before the slot reached the game. */
    public AutoConfigState configState(int slot) {
        SlotControl control = slot >= 1 && slot <= capacity ? controls.get(slot) : null;
        return control == null ? null : control.configState;
    }

    /**
     * The alert inputs of the slot's account (expiry, revocation, leader zone, expected zone
     * change are set by the fleet side); null while the slot is not open.
     */
    public AlertSignals signals(int slot) {
        SlotControl control = liveControl(slot);
        return control == null ? null : control.signals();
    }

    /** The alerts raised and not yet cleared, oldest first. */
    public List<AlertEvent> activeAlerts() {
        synchronized (activeAlerts) {
            // Iterating a synchronized map needs its lock. Insertion order gives oldest first.
            return Collections.unmodifiableList(new ArrayList<>(activeAlerts.values()));
        }
    }

    /** Hears the kernel's fleet events (slot open and close, commands, patches, logins, alerts). */
    public void addEventListener(Consumer<FleetEvent> listener) {
        eventListeners.add(listener);
    }

    /**
     * Closes every slot (waiting at most {@code timeoutMs}), closes telemetry, then hands
     * {@code exit} status 0 (all logged out) or 1, on a kernel thread. Only the first call acts.
     */
    public void shutdownThenExit(long timeoutMs, Consumer<Integer> exit) {
        // closeAll runs before dispose, because dispose stops the threads that deliver acks and
        // run beats.
        BooleanSupplier shutdown = () -> {
            boolean clean = closeAll(timeoutMs);
            dispose();
            return clean;
        };
        // Its own thread lets closeAll wait. render must keep running meanwhile, because the
        // logouts finish on the GL thread.
        newKernelThread(new LoginActionTask(processExit, shutdown, exit, 5)).start();
    }

    /** Stops the kernel's threads and closes its telemetry; sessions are left as they are. */
    public void dispose() {
        LIVE.remove(this);
        // shutdownNow drops pending beats and login steps; shutdown lets deliveries already queued
        // finish.
        scheduler.shutdownNow();
        delivery.shutdown();
        telemetry.close();
    }

    // ---- inside the kernel

    long now() {
        return clock.getAsLong();
    }

    SessionLoginPort loginPort(int slot) {
        SlotControl control = liveControl(slot);
        return control == null ? null : control.loginPort;
    }

    /** The coordinator logs this account into the slot: the slot's alerts read its signals. */
    void bindAccount(int slot, int accountIndex) {
        SlotControl control = liveControl(slot);
        if (control != null) {
            control.accountIndex = accountIndex;
        }
    }

    LoginState loginState(int slot) {
        SlotControl control = liveControl(slot);
        return control == null ? LoginState.OFFLINE : control.state();
    }

    private SlotControl liveControl(int slot) {
        // A closed slot yields null even while its control is still bound.
        return isOpen(slot) ? controls.get(slot) : null;
    }

    private void onGlThread(Runnable task) {
        if (Thread.currentThread() == glThread) {
            task.run();
        } else {
            glTasks.add(task);
        }
    }

    private void checkSlot(int slot) {
        if (slot < 1 || slot > capacity) {
            throw new IllegalArgumentException("slot must be 1.." + capacity + ", got " + slot);
        }
    }

    private static int indexOf(int[] slots, int slot) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slot) {
                return i;
            }
        }
        return -1;
    }

    /** GL thread: boots the slot's session on first open, then binds its tick hook, commands and beat. */
    private void boot(int slot) {
        // Skips a slot closed before this frame, or one still bound because it was reopened during
        // its logout; cleared boots that one.
        if (!isOpen(slot) || controls.get(slot) != null) {
            return;
        }
        NsoSession session = sessions.get(slot);
        // A session is created and booted only on a slot's first open, then kept across closes.
        if (session == null) {
            session = Universes.create(slot);
            Path rms = RmsLayout.slotRoot(capacity, slot, dataDir, "");
            SessionContext context = new SessionContext(slot, rms, glTasks::add, () -> sessionEnded(slot))
                    .withWindowRaiser(new KernelTask(0))
                    .withDiagFleetEvents(diag);
            session.boot(context);
            ApplicationListener listener = session.listener();
            listener.create();
            listener.resize(session.canvasWidth(), session.canvasHeight());
            session.setPaced(true);
            session.prepareGl(1_000L);
            // Published only after GL setup, so render never sees a half-booted session.
            sessions.set(slot, session);
        }
        SlotControl control = new SlotControl(this, slot, session);
        control.controlPort.setTickHook(new SlotTickTask(control, 0));
        transport.bind(slot, control);
        // Fixed rate; the first beat comes BEAT_MS after the open.
        control.beat = scheduler.scheduleAtFixedRate(new SlotTickTask(control, 1), BEAT_MS, BEAT_MS,
                TimeUnit.MILLISECONDS);
        // The control is published last, so render and liveControl only see a fully bound slot.
        controls.set(slot, control);
        event("kernel.slot.open", "OK", slot, FleetEvent.Kind.SESSION, null);
    }

    /** The player left the game from the session itself: the slot closes without a logout. */
    private void sessionEnded(int slot) {
        synchronized (this) {
            // No logout is requested, since the session already left the game. cleared still
            // counts down the latch.
            open[slot] = false;
        }
        synchronized (stage) {
            stage.remove(slot);
        }
        cleared(slot);
    }

    /** GL thread, once the slot's logout is done: unbinds it and clears what it raised. */
    private void cleared(int slot) {
        // getAndSet ensures only the first clear after a boot unbinds the control.
        SlotControl control = controls.getAndSet(slot, null);
        if (control != null) {
            // A beat that is already running is not interrupted; it finds its control replaced and
            // does nothing.
            control.beat.cancel(false);
            control.controlPort.setTickHook(null);
            if (control.reconnectPort != null) {
                control.reconnectPort.armReconnect(null, -1);
            }
            // Each raised alert gets a cleared event.
            for (AlertCause cause : AlertCause.values()) {
                setAlert(control, cause, false, "");
            }
        }
        transport.bind(slot, null);
        DuplicateAccountGuard.release(slot);
        event("kernel.slot.close", "OK", slot, FleetEvent.Kind.SESSION, null);
        diag.reset(slot);
        fanOut(listener -> listener.onSlotCleared(slot));
        CountDownLatch done;
        synchronized (this) {
            done = closing[slot];
        }
        if (done != null) {
            done.countDown();
        }
        // open only set the flag while the old control was bound, so boot returned without acting;
        // the slot is booted here instead.
        if (isOpen(slot)) {
            // Opened again while the logout ran.
            boot(slot);
        }
    }

    /** Game thread: one command on the slot's session. */
    void execute(SlotControl control, AutoCommand command) {
        String refused;
        try {
            if (command.type() == AutoCommandType.REQUEST_INVENTORY) {
                InventorySnapshot inventory = control.controlPort.readInventory(0, 1_000L);
                refused = inventory == null ? "inventory unavailable" : null;
                if (inventory != null) {
                    fanOut(new DeliveryHandle(inventory, 0));
                }
            } else {
                // null means done; a string is the reason for refusing.
                refused = control.controlPort.execute(command.type(), command.args());
            }
        } catch (RuntimeException e) {
            // An exception becomes FAILED with its text, and no telemetry is written.
            ack(command.commandId(), control.slot, AckStatus.FAILED, e.toString(), control.revision);
            event("kernel.command.apply", AckStatus.FAILED.name(), control.slot, FleetEvent.Kind.COMMAND, command);
            return;
        }
        if (refused != null) {
            ack(command.commandId(), control.slot, AckStatus.REJECTED_INVALID, refused, control.revision);
            event("kernel.command.rejected", AckStatus.REJECTED_INVALID.name(), control.slot, FleetEvent.Kind.COMMAND,
                    command);
            return;
        }
        ack(command.commandId(), control.slot, AckStatus.APPLIED, "", control.revision);
        telemetry.commandApplied(control.slot, ControlMessageKind.COMMAND.name(), command.type().name(),
                command.origin(), command.commandId(), control.revision);
        event("kernel.command.apply", AckStatus.APPLIED.name(), control.slot, FleetEvent.Kind.COMMAND, command);
    }

    /** Game thread: the patch applies only to the revision it was built against. */
    private void applyPatch(SlotControl control, AutoConfigPatch patch) {
        AckStatus status;
        String message = null;
        // A patch built against another revision changes nothing. Example: a patch expecting 4
        // while the slot is at 5 is stale.
        if (patch.expectedRevision() != control.revision) {
            status = AckStatus.REJECTED_STALE_REVISION;
            message = "revision is " + control.revision + ", not " + patch.expectedRevision();
        } else {
            try {
                // null means applied; a string is the reason for rejecting.
                message = control.controlPort.applyPatch(patch.changes());
                status = message == null ? AckStatus.APPLIED : AckStatus.REJECTED_INVALID;
            } catch (RuntimeException e) {
                status = AckStatus.FAILED;
                message = e.toString();
            }
        }
        if (status != AckStatus.APPLIED) {
            ack(patch.commandId(), control.slot, status, message, control.revision);
            event("kernel.patch.apply", status.name(), control.slot, FleetEvent.Kind.PATCH, patch.origin(),
                    patch.commandId(), message);
            return;
        }
        // The revision is bumped before the ack, so the ack carries the new one, for example 5
        // after 4.
        publishConfig(control, ConfigSource.PATCH, patch.changes().keySet());
        ack(patch.commandId(), control.slot, AckStatus.APPLIED, "", control.revision);
        telemetry.commandApplied(control.slot, ControlMessageKind.PATCH.name(), ControlMessageKind.PATCH.name(),
                patch.origin(), patch.commandId(), control.revision);
        event("kernel.patch.apply", AckStatus.APPLIED.name(), control.slot, FleetEvent.Kind.PATCH, patch.origin(),
                patch.commandId(), "revision " + control.revision);
    }

    /** Game thread: a new revision of the slot's config, read back from the session. */
    private void publishConfig(SlotControl control, ConfigSource source, Set<String> changed) {
        // Only ever grows, and only on the game thread.
        control.revision++;
        // Kept so a beat can tell when the config was changed in the game.
        control.fingerprint = control.controlPort.configFingerprint();
        control.config = control.controlPort.readConfig();
        AutoConfigState state = new AutoConfigState(control.slot, control.revision, source, control.config, changed);
        control.configState = state;
        fanOut(new DeliveryHandle(state, 1));
    }

    /** Game thread, each beat: identity and config once in the game, telemetry, alerts. */
    void beat(SlotControl control) {
        // A beat of a control that has been replaced or cleared does nothing.
        if (controls.get(control.slot) != control) {
            return;
        }
        GameReading reading = control.reading();
        if (reading == null) {
            // The slot has not ticked yet.
            return;
        }
        long now = now();
        LoginState state = control.state();
        boolean inGame = state == LoginState.IN_GAME;
        // Runs once per stay in the game; leaving the game resets identified.
        if (inGame && !control.identified) {
            control.identified = true;
            String account = control.controlPort.accountId();
            DuplicateAccountGuard.claim(control.slot, account);
            // The reconnect is re-armed only when the account changes. accountId starts null, so
            // the first stay always arms it.
            if (!account.equals(control.accountId)) {
                control.accountId = account;
                control.accountIndex = coordinator.accountIndex(control.slot, account);
                if (control.reconnectPort != null) {
                    control.reconnectPort.armReconnect(new DeliveryHandle(coordinator, 0), control.accountIndex);
                }
            }
            fanOut(new DeliveryHandle(new SlotIdentity(control.slot, account, control.controlPort.characterKey()), 2));
            // Each new stay publishes a new revision even when nothing changed.
            publishConfig(control, ConfigSource.SESSION, Collections.<String>emptySet());
        } else if (inGame && control.controlPort.configFingerprint() != control.fingerprint) {
            // Changed in the game itself.
            publishConfig(control, ConfigSource.SESSION, Collections.<String>emptySet());
        }
        if (!inGame) {
            control.identified = false;
        }
        telemetry.sessionTelemetry(control.snapshot(now));
        alerts(control, reading, state, now);
    }

    private void alerts(SlotControl control, GameReading r, LoginState state, long now) {
        AlertSignals signals = control.signals();
        boolean inGame = state == LoginState.IN_GAME;
        // Edge-triggered, so each alive-to-dead transition records one death.
        if (r.dead && !control.wasDead) {
            signals.recordDeath(now);
        }
        control.wasDead = r.dead;
        signals.captcha(r.captcha);
        signals.failedReconnects(control.tracker.failedReconnects());
        signals.stock(r.hpPotions, r.mpPotions, r.foodItems);
        signals.wanted(flag(control, AutoKeys.HP_ENABLED), flag(control, AutoKeys.MP_ENABLED),
                flag(control, AutoKeys.FOOD_ENABLED));
        // Counts only in the game, with a known previous zone, and outside a window in which a
        // change is expected.
        if (inGame && control.lastZone >= 0 && r.zoneId != control.lastZone
                && now > signals.zoneChangeExpectedUntilMs()) {
            control.zoneChangedAtMs = now;
        }
        if (inGame) {
            control.lastZone = r.zoneId;
        }

        // DISCONNECTED is raised only while OFFLINE; during a reconnect, RECONNECTING shows
        // instead.
        boolean dropped = control.inGameSeen && !r.connected && !r.logoutRequested;
        setAlert(control, AlertCause.DISCONNECTED, dropped && state == LoginState.OFFLINE, r.accountName);
        setAlert(control, AlertCause.RECONNECTING, state == LoginState.RECONNECTING,
                "failed " + signals.failedReconnects());
        setAlert(control, AlertCause.BAG_NEARLY_FULL, inGame && r.bagCapacity > 0
                && r.bagFreeSlots <= BAG_NEARLY_FULL_FREE, r.bagFreeSlots + "/" + r.bagCapacity);
        // && binds tighter than ||, so either kind of potion being wanted and at zero is enough.
        setAlert(control, AlertCause.NO_POTION, inGame && (signals.hpPotionsWanted() && signals.hpPotions() == 0
                || signals.mpPotionsWanted() && signals.mpPotions() == 0), "");
        // An active food buff keeps NO_FOOD down.
        setAlert(control, AlertCause.NO_FOOD, inGame && signals.foodWanted() && signals.foodItems() == 0
                && !r.hasActiveFoodBuff, "");
        // Example: deaths at minutes 0, 4 and 9 raise it at minute 9; it clears after minute 10,
        // when the first death leaves the window.
        setAlert(control, AlertCause.DEATH_LOOP, signals.deathsSince(now - DEATH_WINDOW_MS) >= DEATH_LOOP_DEATHS, "");
        setAlert(control, AlertCause.CAPTCHA, signals.captcha(), "");
        setAlert(control, AlertCause.DIALOG_STUCK, r.openDialogWaitSeconds >= DIALOG_STUCK_SECONDS,
                r.openDialogWaitSeconds + "s");
        // A zoneChangedAtMs of 0 means no change. Each change keeps the alert up for 60 s.
        setAlert(control, AlertCause.ZONE_CHANGED_BY_SERVER, control.zoneChangedAtMs != 0
                && now - control.zoneChangedAtMs < ZONE_CHANGE_ALERT_MS, "zone " + r.zoneId);
        // A negative leader zone means there is no leader to compare with.
        setAlert(control, AlertCause.LEADER_ZONE_MISMATCH, inGame && signals.leaderZoneId() >= 0
                && r.zoneId != signals.leaderZoneId(), "zone " + r.zoneId + " / " + signals.leaderZoneId());
        // Zero or less means no expiry. Past the expiry the difference is negative, so the alert
        // stays raised.
        setAlert(control, AlertCause.SLOT_EXPIRING, signals.expiresAtMs() > 0
                && signals.expiresAtMs() - now <= EXPIRING_WITHIN_MS, "");
        setAlert(control, AlertCause.SLOT_REVOKED, signals.revoked() || signals.tokenRevoked(), "");
        setAlert(control, AlertCause.SESSION_CRASHED, signals.crashed(), "");
    }

    private static boolean flag(SlotControl control, String key) {
        // Only Boolean TRUE counts; a missing key or a value of another type counts as false.
        return Boolean.TRUE.equals(control.config.get(key));
    }

    /** Raises the cause while {@code active} holds and clears it once it no longer does. */
    private void setAlert(SlotControl control, AlertCause cause, boolean active, String detail) {
        AlertEvent current = control.alerts.get(cause);
        // Only transitions emit anything; repeated calls in the same state do nothing.
        if (active == (current != null)) {
            return;
        }
        long now = now();
        AlertEvent event;
        if (active) {
            // The id is slot:cause:raise time, for example 3:CAPTCHA:120000, so two raises of one
            // cause in the same millisecond share an id.
            event = new AlertEvent(control.slot + ":" + cause.name() + ":" + now, control.slot,
                    cause.defaultTier(), cause, now, 0L, detail);
            control.alerts.put(cause, event);
            activeAlerts.put(event.alertId(), event);
        } else {
            // The cleared event keeps the raise id, tier, time and detail, and adds the clear
            // time.
            event = new AlertEvent(current.alertId(), control.slot, current.tier(), cause,
                    current.raisedAtMs(), now, current.detail());
            control.alerts.remove(cause);
            activeAlerts.remove(current.alertId());
        }
        telemetry.alert(event);
        fanOut(new DeliveryHandle(event, 4));
        event(active ? "alert.raised" : "alert.cleared", "OK", control.slot, FleetEvent.Kind.ALERT, CommandOrigin.SYSTEM,
                null, cause.name() + " " + detail);
    }

    private void ack(String commandId, int slot, AckStatus status, String message, long revision) {
        fanOut(new DeliveryHandle(new CommandAck(commandId, slot, status, message, revision), 3));
    }

    private void fanOut(Delivery value) {
        try {
            // After dispose, execute throws and the value is dropped.
            delivery.execute(new PairedTask(this, value, 0));
        } catch (RuntimeException stopped) {
            // Disposed: nothing is delivered any more.
        }
    }

    private void event(String name, String outcome, int slot, FleetEvent.Kind kind, AutoCommand command) {
        event(name, outcome, slot, kind, command == null ? CommandOrigin.SYSTEM : command.origin(),
                command == null ? null : command.commandId(), command == null ? "" : command.type().name());
    }

    /** Outcomes come from the closed set the diagnostics keep (OK, APPLIED, REJECTED_..., FAILED, ...). */
    private void event(String name, String outcome, int slot, FleetEvent.Kind kind, CommandOrigin origin,
            String commandId, String summary) {
        event(FleetEvent.builder().eventId(UUID.randomUUID().toString()).atMs(now()).kind(kind).name(name)
                .outcome(outcome).slot(slot).origin(origin).commandId(commandId)
                .summary(summary == null || summary.isEmpty() ? name + " " + outcome : summary)
                .build());
    }

    void event(FleetEvent event) {
        diag.record(event);
        // Runs on the caller's thread, and a listener's exception reaches the caller, stopping the
        // listeners after it.
        for (Consumer<FleetEvent> listener : eventListeners) {
            listener.accept(event);
        }
    }
}
