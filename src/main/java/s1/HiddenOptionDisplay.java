/*
 * Returns how many of the two hidden-option rows belong under one header. A row counts when its
 * switch is on and its header index matches, so the result is 0, 1 or 2.
 */
package s1;

// Counts the hidden-option rows that should paint under a given item header.
public final class HiddenOptionDisplay {
    private HiddenOptionDisplay() {
    }

    public static int activeLineCount(boolean optionEnabled,
            int headerIndex,
            boolean terminusOn,
            int terminusHeader,
            boolean drownedOn,
            int drownedHeader) {
        // The master switch overrides everything else.
        if (!optionEnabled) {
            return 0;
        }
        int count = 0;
        if (terminusOn && terminusHeader == headerIndex) {
            count++;
        }
        if (drownedOn && drownedHeader == headerIndex) {
            count++;
        }
        return count;
    }
}
