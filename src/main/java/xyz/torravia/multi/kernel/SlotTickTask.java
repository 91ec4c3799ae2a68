package xyz.torravia.multi.kernel;

/** Per-slot task bodies for a {@link SlotControl}. */
public final class SlotTickTask implements Runnable {

    public final int kind;
    public final SlotControl control;

    public SlotTickTask(SlotControl control, int kind) {
        this.kind = kind;
        this.control = control;
    }

    /** 0 = onTick; otherwise the slot's scheduled task. */
    @Override
    public final void run() {
        // Any kind other than 0 runs the scheduled task, so kind values are never rejected.
        switch (kind) {
            case 0 -> control.onTick();
            default -> SlotControl.runScheduled(control);
        }
    }
}
