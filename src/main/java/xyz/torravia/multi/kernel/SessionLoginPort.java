package xyz.torravia.multi.kernel;

/**
 * The login FSM end: ticket and token login starts, state and last-result observation, and
 * posting onto the session's game thread.
 */
public interface SessionLoginPort {

    /** Per-session login state, for launcher observation. */
    int STATE_IDLE = 0;
    /**
     * Login state values, idle through the two end states, success and error.
     */
    int STATE_CONNECTING = 1;
    int STATE_WAITING_SERVER = 2;
    int STATE_SUCCESS = 3;
    int STATE_ERROR = 4;

    /** LastResult codes that are NOT a server result. */
    int RESULT_NONE = -1;
    int RESULT_TIMEOUT = -2;
    int RESULT_TOKEN_INVALID = 2;

    /** Starts a login with a screen name and ticket; returns whether it was accepted. */
    boolean startTicketLogin(String screenName, String ticket, boolean initialConnect);

    /** Token login through the saved login data. */
    boolean startTokenLogin();

    /** Precondition for {@link #startTokenLogin()}; ready by default. */
    default boolean isBootReady() {
        // Returning true by default means startTokenLogin is never gated unless an implementation
        // overrides this.
        return true;
    }

    /** Prepares a saved-token login for the selected account; does nothing by default. */
    default void prepareSavedTokenLogin(String selectedAccount) {}

    /**
     * Current login state, one of the STATE_ values above.
     */
    int state();

    /** Last login result, or one of the RESULT_ sentinels. */
    int lastResult();

    /** Enters the game after login; succeeds by default. */
    default boolean enterGame() {
        // Returns true by default, so login counts as entering the game unless overridden.
        return true;
    }

    /** Schedules work on the session's game thread. */
    void post(Runnable task);
}
