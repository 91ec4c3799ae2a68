/*
 * Consumer that hands each accepted value, cast to AutoCommand, to one of two
 * InProcessControlTransport methods, picked by the kind fixed at construction.
 */
package xyz.torravia.multi.kernel;

import java.util.function.Consumer;

import xyz.torravia.multi.control.AutoCommand;

/** Forwards an {@link AutoCommand} to {@link InProcessControlTransport}, chosen by kind. */
public final class CommandSink implements Consumer {

    public final int kind;

    public CommandSink(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        // Kind 0 goes to discardCommand and every other kind to discardObservedCommand; a value
        // that is not an AutoCommand fails the cast.
        switch (kind) {
            case 0 -> InProcessControlTransport.discardCommand((AutoCommand) value);
            default -> InProcessControlTransport.discardObservedCommand((AutoCommand) value);
        }
    }
}
