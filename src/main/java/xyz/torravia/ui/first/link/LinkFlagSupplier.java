package xyz.torravia.ui.first.link;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

// Evaluates one of several deferred checks, selected by kind, on the target.
public final class LinkFlagSupplier implements BooleanSupplier {
    public final int kind;
    public final Object target;
    public final int value;
    public final AtomicBoolean flag;

    public LinkFlagSupplier(Object target, int value, AtomicBoolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.flag = flag;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        // Kinds 0 and 1 pick their own client, and any other value goes to the last one. A target
        // of the wrong type throws ClassCastException only on evaluation.
        switch (this.kind) {
            case 0:
                return DeviceLinkClient.checkFlag((DeviceLinkClient) this.target, this.value, this.flag);
            case 1:
                return s2.xyz.torravia.ui.first.link.DeviceLinkClient.checkFlag((s2.xyz.torravia.ui.first.link.DeviceLinkClient) this.target, this.value, this.flag);
            default:
                return s3.xyz.torravia.ui.first.link.DeviceLinkClient.checkFlag((s3.xyz.torravia.ui.first.link.DeviceLinkClient) this.target, this.value, this.flag);
        }
    }
}
