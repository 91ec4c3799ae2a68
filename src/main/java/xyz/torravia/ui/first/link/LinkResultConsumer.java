package xyz.torravia.ui.first.link;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

// Either completes a future with a Boolean result or collects a Path into a list, selected by kind.
public final class LinkResultConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public LinkResultConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Kind 0 needs a CompletableFuture target and Boolean values. Any other kind needs an
        // ArrayList target and Path values. A mismatch throws ClassCastException on accept.
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) obj;
                ((CompletableFuture) this.target).complete(bool);
                return;
            default:
                ((ArrayList) this.target).add((Path) obj);
                return;
        }
    }
}
