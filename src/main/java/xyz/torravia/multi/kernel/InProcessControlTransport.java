package xyz.torravia.multi.kernel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.AutoCommand;
import xyz.torravia.multi.control.AutoConfigPatch;
import xyz.torravia.multi.control.ControlEnvelope;
import xyz.torravia.multi.control.ControlMessageKind;
import xyz.torravia.multi.fleet.AlertSignals;

/**
 * The in-process side of the control protocol: commands and patches for a slot travel as
 * sequenced {@link ControlEnvelope}s to the slot's handler (an observer sees every command), and
 * the per-account {@link AlertSignals} live here.
 */
public final class InProcessControlTransport {

    private final LongSupplier clock;
    /**
     * One counter serves commands and patches, so sequence numbers rise across both kinds and
     * start at 1.
     */
    private final AtomicLong seq = new AtomicLong();
    /** Index = slot; a slot without a session discards what it is sent. */
    private final Consumer<AutoCommand>[] handlers;
    private final Consumer<AutoCommand> observer = new CommandSink(1);
    private final Map<Integer, AlertSignals> signals = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public InProcessControlTransport(int slots, LongSupplier clock) {
        this.clock = clock;
        // Sized one past the slot count so a slot number indexes the array directly; send never
        // routes to entry 0.
        handlers = new Consumer[slots + 1];
        for (int i = 0; i <= slots; i++) {
            handlers[i] = new CommandSink(0);
        }
    }

    /** Binds the slot's command handler; null unbinds it, and its commands are discarded. */
    public void bind(int slot, Consumer<AutoCommand> handler) {
        // There is no bounds check here, so a slot outside 0..slots throws
        // ArrayIndexOutOfBoundsException.
        handlers[slot] = handler != null ? handler : new CommandSink(0);
    }

    public ControlEnvelope send(AutoCommand command) {
        ControlEnvelope envelope = envelope(ControlMessageKind.COMMAND, command.slot(), command);
        // The observer hears every command before the slot's handler does, including commands for
        // slots out of range.
        observer.accept(command);
        int slot = command.slot();
        (slot >= 1 && slot < handlers.length ? handlers[slot] : new CommandSink(0)).accept(command);
        return envelope;
    }

    public ControlEnvelope send(AutoConfigPatch patch) {
        // A patch is only wrapped in a sequenced envelope; it is not handed to any handler here.
        return envelope(ControlMessageKind.PATCH, patch.slot(), patch);
    }

    private ControlEnvelope envelope(ControlMessageKind kind, int slot, Object payload) {
        return new ControlEnvelope(kind, slot, seq.incrementAndGet(), clock.getAsLong(), payload);
    }

    /** The signals of one account (by its index in the login coordinator), made on first use. */
    public AlertSignals signals(int accountIndex) {
        // computeIfAbsent on the concurrent map makes exactly one instance per index, even when
        // first calls race.
        return signals.computeIfAbsent(accountIndex, new RequestMapper(1));
    }

    /** Handler of a slot that has no session. */
    public static void discardCommand(AutoCommand command) {
    }

    /** Observer while nobody observes. */
    public static void discardObservedCommand(AutoCommand command) {
    }

    public static AlertSignals newAlertSignals(Integer accountIndex) {
        return new AlertSignals();
    }
}
