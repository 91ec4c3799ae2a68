package xyz.torravia.multi.kernel;

import java.util.function.Function;

/** Mapping functions used by the login coordinator and the control transport, chosen by kind. */
public final class RequestMapper implements Function {

    public final int kind;

    public RequestMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input) {
        // Kind 0 maps a login request to its key; any other kind maps an Integer to new alert
        // signals.
        return switch (kind) {
            case 0 -> StaggeredLoginCoordinator.requestKey((LoginPlan.Request) input);
            default -> InProcessControlTransport.newAlertSignals((Integer) input);
        };
    }
}
