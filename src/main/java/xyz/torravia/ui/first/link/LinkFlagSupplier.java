package xyz.torravia.ui.first.link;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import xyz.torravia.multi.link.DeviceLinkClient;

// Evaluates one of several deferred checks, selected by kind, on the target.
public final class LinkFlagSupplier implements BooleanSupplier {
    public final int kind;
    public final Object target;
    public final int generation;
    public final AtomicBoolean cancelled;

    public LinkFlagSupplier(Object target, int generation, AtomicBoolean cancelled, int kind) {
        this.kind = kind;
        this.target = target;
        this.generation = generation;
        this.cancelled = cancelled;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        // Every kind checks the one device link client. A target of the wrong type throws
        // ClassCastException only on evaluation.
        switch (this.kind) {
            case 0:
                return DeviceLinkClient.isCurrent((DeviceLinkClient) this.target, this.generation, this.cancelled);
            case 1:
                return DeviceLinkClient.isCurrent((DeviceLinkClient) this.target, this.generation, this.cancelled);
            default:
                return DeviceLinkClient.isCurrent((DeviceLinkClient) this.target, this.generation, this.cancelled);
        }
    }
}
