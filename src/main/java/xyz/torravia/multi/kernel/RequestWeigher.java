package xyz.torravia.multi.kernel;

import java.util.function.ToIntFunction;

/** Maps a login request to its weight. */
public final class RequestWeigher implements ToIntFunction {

    @Override
    public final int applyAsInt(Object request) {
        // The input must be a LoginPlan.Request, or the cast fails.
        return StaggeredLoginCoordinator.requestWeight((LoginPlan.Request) request);
    }
}
