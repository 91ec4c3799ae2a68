package xyz.torravia.multi;

import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.Executor;

import xyz.torravia.multi.kernel.HostTextInput;
import xyz.torravia.multi.telemetry.DiagFleetEvents;

/**
 * Slot scoped context passed to a session on boot.
 *
 */
public final class SessionContext {

    private final int slot;
    private final Path rmsRoot;
    private final int realScreenWidth;
    private final int realScreenHeight;
    private final Executor glExecutor;
    private final Runnable onEnded;
    /** Window focus raiser; signature: no args/return. */
    private final Runnable windowRaiser;
    /** Desktop host text edit seam. */
    private final HostTextInput hostTextInput;
    /** Diag fleet event sink; may be null. */
    private final DiagFleetEvents diagFleetEvents;

    /**
     * Shared no-op so windowRaiser() never returns null.
     */
    private static final Runnable NO_RAISER = () -> {
    };

    public SessionContext(int slot, Path rmsRoot, Executor glExecutor, Runnable onEnded) {
        // A size of 0x0 marks the host screen as unknown.
        this(slot, rmsRoot, glExecutor, onEnded, 0, 0);
    }

    public SessionContext(int slot, Path rmsRoot, Executor glExecutor, Runnable onEnded,
            int realScreenWidth, int realScreenHeight) {
        if (slot < 1) {
            throw new IllegalArgumentException("slot must be >= 1, got " + slot);
        }
        this.slot = slot;
        // Not null-checked; a null RMS root is allowed, as RmsLayout.slotRoot returns for a single
        // session.
        this.rmsRoot = rmsRoot;
        this.glExecutor = Objects.requireNonNull(glExecutor, "glExecutor");
        this.onEnded = Objects.requireNonNull(onEnded, "onEnded");
        // Negative sizes clamp to 0, which also means unknown.
        this.realScreenWidth = Math.max(0, realScreenWidth);
        this.realScreenHeight = Math.max(0, realScreenHeight);
        this.windowRaiser = NO_RAISER;
        this.hostTextInput = HostTextInput.NONE;
        this.diagFleetEvents = null;
    }

    /**
     * Keeps slot, RMS root, executor, callback and screen size from base. A null raiser or text
     * input falls back to the no-op defaults, but a null diag sink stays null.
     */
    private SessionContext(SessionContext base, Runnable windowRaiser, HostTextInput hostTextInput,
            DiagFleetEvents diagFleetEvents) {
        this.slot = base.slot;
        this.rmsRoot = base.rmsRoot;
        this.glExecutor = base.glExecutor;
        this.onEnded = base.onEnded;
        this.realScreenWidth = base.realScreenWidth;
        this.realScreenHeight = base.realScreenHeight;
        this.windowRaiser = windowRaiser == null ? NO_RAISER : windowRaiser;
        this.hostTextInput = hostTextInput == null ? HostTextInput.NONE : hostTextInput;
        this.diagFleetEvents = diagFleetEvents;
    }

    /**
     * @return a copy bound to {@code hostTextInput}.
     */
    public SessionContext withHostTextInput(HostTextInput hostTextInput) {
        // The other optional fields carry over from this context, so with* calls can be chained
        // without losing earlier settings.
        return new SessionContext(this, windowRaiser, hostTextInput, diagFleetEvents);
    }

    /**
     * @return a copy bound to {@code diagFleetEvents}.
     */
    public SessionContext withDiagFleetEvents(DiagFleetEvents diagFleetEvents) {
        return new SessionContext(this, windowRaiser, hostTextInput, diagFleetEvents);
    }

    public SessionContext withWindowRaiser(Runnable windowRaiser) {
        return new SessionContext(this, windowRaiser, hostTextInput, diagFleetEvents);
    }

    public int slot() {
        return slot;
    }

    public Executor glExecutor() {
        return glExecutor;
    }

    /** Raises the session's window; a no-op unless one was set. */
    public Runnable windowRaiser() {
        return windowRaiser;
    }

    /** RMS root for this slot; may be null. */
    public Path rmsRoot() {
        return rmsRoot;
    }

    /** Host screen width; 0 means unknown. */
    public int realScreenWidth() {
        return realScreenWidth;
    }

    /** Host screen height; 0 means unknown. */
    public int realScreenHeight() {
        return realScreenHeight;
    }

    /**
     * Runs onEnded on the calling thread every time it is called. Nothing stops it from running
     * twice.
     */
    public void sessionEnded() {
        onEnded.run();
    }

    /** Diag fleet event sink (nullable). */
    public DiagFleetEvents diagFleetEvents() {
        return diagFleetEvents;
    }

    /** Host text input; {@link HostTextInput#NONE} unless one was set. */
    public HostTextInput hostTextInput() {
        return hostTextInput;
    }
}
