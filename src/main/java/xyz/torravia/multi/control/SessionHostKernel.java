/*
 * Declares the host contract for opening, closing and focusing numbered slots, choosing the staged
 * slots, submitting patches and commands, reading telemetry and managing listeners.
 */
package xyz.torravia.multi.control;

public interface SessionHostKernel {
    int MAX_STAGE_SLOTS = 6;

    int capacity();

    boolean isOpen(int slot);

    void open(int slot);

    void close(int slot);

    boolean closeAll(long timeoutMs);

    void focus(int slot);

    int focusedSlot();

    int[] stageSlots();

    void setStage(int[] slots);

    void submit(AutoConfigPatch patch);

    void submit(AutoCommand command);

    SessionTelemetrySnapshot snapshot(int slot);

    void addListener(ControlListener listener);

    void removeListener(ControlListener listener);
}
