package xyz.torravia.multi.kernel;

/** Desktop host text edit seam: receives the characters typed into the host's text field. */
public interface HostTextInput {

    /** Drops every character; the default until a host binds its own input. */
    HostTextInput NONE = HostTextInput::discardChar;

    /**
     * Called once for each typed character; NONE ignores every call, so a host with no bound input
     * loses what is typed.
     */
    void onChar(char ch);

    /** Accepts a character and does nothing with it. */
    static void discardChar(char ch) {
    }
}
