package xyz.torravia.multi.kernel;

/** Text input that hands each character to {@link HostTextInput#discardChar}. */
public final class HostCharRelay implements HostTextInput {

    @Override
    public final void onChar(char ch) {
        // Every character is passed on; the relay itself holds no state.
        HostTextInput.discardChar(ch);
    }
}
