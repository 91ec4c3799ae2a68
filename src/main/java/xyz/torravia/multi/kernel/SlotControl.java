package xyz.torravia.multi.kernel;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import xyz.torravia.multi.NsoSession;
import xyz.torravia.multi.control.AlertCause;
import xyz.torravia.multi.control.AlertEvent;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoConfigState;
import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.control.SessionTelemetrySnapshot;
import xyz.torravia.multi.fleet.AlertSignals;
import xyz.torravia.multi.telemetry.GameReading;
import xyz.torravia.multi.telemetry.LoginStateTracker;
import xyz.torravia.multi.telemetry.TraceContext;

/**
 * The kernel's side of one open slot: its session and ports, the tick hook that reads the game
 * each tick into a {@link GameReading} and a {@link LoginStateTracker}, the scheduled beat, the
 * config revision and the slot's active alerts.
 */
final class SlotControl implements Consumer<AutoCommand> {

    /**
     * The p99 covers at most the last 128 tick intervals.
     */
    private static final int TICK_SAMPLES = 128;

    final StagedSessionHostKernel kernel;
    final int slot;
    final NsoSession session;
    final SessionLoginPort loginPort;
    final SessionControlPort controlPort;
    final SessionReconnectPort reconnectPort;
    final LoginStateTracker tracker = new LoginStateTracker(
            LoginStateTracker.CLIENT_FIRST_DELAY_MS, LoginStateTracker.CLIENT_LATER_DELAY_MS);

    /**
     * Written on the game thread and read by beats and snapshots on other threads.
     */
    private volatile GameReading latest;
    private volatile LoginState state = LoginState.OFFLINE;
    private final long[] tickNanos = new long[TICK_SAMPLES];
    private int tickCount;
    private long lastTickAt;
    private volatile int tickP99Ms;

    // Game thread only (the tick hook and the beat it posts).
    volatile long revision;
    volatile AutoConfigState configState;
    int fingerprint;
    Map<String, Object> config = Collections.emptyMap();
    /** Identity and config were published for the current stay in the game. */
    boolean identified;
    /** The slot reached the game since its last logout (seen each tick). */
    volatile boolean inGameSeen;
    boolean wasDead;
    int lastZone = -1;
    long zoneChangedAtMs;
    /** Index of the slot's account in the login coordinator; -1 until the slot is in the game. */
    volatile int accountIndex = -1;
    volatile String accountId;
    private final AlertSignals ownSignals = new AlertSignals();
    final Map<AlertCause, AlertEvent> alerts = new EnumMap<>(AlertCause.class);

    ScheduledFuture<?> beat;

    SlotControl(StagedSessionHostKernel kernel, int slot, NsoSession session) {
        this.kernel = kernel;
        this.slot = slot;
        this.session = session;
        this.loginPort = session.loginPort();
        this.controlPort = session.controlPort();
        this.reconnectPort = session.reconnectPort();
    }

    /** Game thread, each game tick: one reading, the login state, the tick time. */
    void onTick() {
        long nanos = System.nanoTime();
        // The first tick has no earlier time to measure from, so it records no interval.
        if (lastTickAt != 0) {
            // Ring buffer: tickCount keeps growing, so tick 130 overwrites slot 1.
            tickNanos[tickCount++ % TICK_SAMPLES] = nanos - lastTickAt;
        }
        lastTickAt = nanos;
        GameReading reading = new GameReading();
        controlPort.readTelemetry(reading);
        state = tracker.update(kernel.now(), reading);
        // Only a logout request clears inGameSeen. A dropped connection keeps it true, which is
        // how the alerts tell a drop from a logout.
        if (state == LoginState.IN_GAME) {
            inGameSeen = true;
        } else if (reading.logoutRequested) {
            inGameSeen = false;
        }
        latest = reading;
    }

    /** Kernel scheduler, each beat: the beat itself runs on the session's game thread. */
    static void runScheduled(SlotControl control) {
        // Computed on the scheduler thread so snapshots read a ready value instead of sorting.
        control.tickP99Ms = control.tickP99();
        control.controlPort.post(() -> control.kernel.beat(control));
    }

    /** A command sent to this slot runs on its game thread. */
    @Override
    public void accept(AutoCommand command) {
        // The command's events carry the trace of the sender.
        controlPort.post(TraceContext.wrap(() -> kernel.execute(this, command)));
    }

    GameReading reading() {
        return latest;
    }

    LoginState state() {
        return state;
    }

    /** The signals of the slot's account, or the slot's own until the account is known. */
    AlertSignals signals() {
        // Read once so the check and the lookup see the same index.
        int index = accountIndex;
        return index >= 0 ? kernel.transport().signals(index) : ownSignals;
    }

    private int tickP99() {
        int n = Math.min(tickCount, TICK_SAMPLES);
        if (n == 0) {
            return 0;
        }
        long[] sorted = Arrays.copyOf(tickNanos, n);
        Arrays.sort(sorted);
        // Example: n=128 gives index 126, n=50 gives 49, n=1 gives 0. The result is truncated to
        // whole milliseconds.
        return (int) (sorted[Math.min(n - 1, n * 99 / 100)] / 1_000_000L);
    }

    SessionTelemetrySnapshot snapshot(long nowMs) {
        GameReading r = latest;
        SessionTelemetrySnapshot.Builder b = SessionTelemetrySnapshot.builder(slot)
                .publishedAtMs(nowMs)
                .loginState(state)
                .tickP99Ms(tickP99Ms)
                .configRevision(revision);
        // Until the first tick, the snapshot carries only the slot, login state, p99 and revision.
        if (r == null) {
            return b.build();
        }
        return b.accountName(r.accountName)
                .characterName(r.characterName)
                .classId(r.classId)
                .level(r.level)
                .hp(r.hp, r.maxHp)
                .mp(r.mp, r.maxMp)
                .position(r.mapId, r.zoneId, r.x, r.y)
                .mapName(r.mapName)
                .bag(r.bagFreeSlots, r.bagCapacity)
                .hasActiveFoodBuff(r.hasActiveFoodBuff)
                .autoActivity(activity(r.autoActivity))
                .openDialogWaitSeconds(r.openDialogWaitSeconds)
                .fps(r.fps)
                .build();
    }

    private static AutoActivity activity(String label) {
        try {
            return AutoActivity.valueOf(label);
        } catch (RuntimeException unknown) {
            return AutoActivity.IDLE;
        }
    }
}
