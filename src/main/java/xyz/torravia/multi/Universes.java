/*
 * Maps a slot number from 1 to 3 to a new session from the matching package. count() agrees with
 * that range.
 */
package xyz.torravia.multi;

/**
 * Fixed roster of session universes for this edition.
 */
public final class Universes {
    private Universes() {
    
    }

    /**
     * Each call builds a fresh session; slot 0 or slot 4 throws IllegalArgumentException.
     */
    public static NsoSession create(int slot) {
        switch (slot) {
            case 1:
                return new s1.NsoSession();
            case 2:
                return new s2.NsoSession();
            case 3:
                return new s3.NsoSession();
            default:
                throw new IllegalArgumentException("invalid session slot (must be 1..3): " + slot);
        }
    }

    /** Edition slug. */
    public static String edition() {
        return "x3";
    }

    /** Number of universes. */
    public static int count() {
        return 3;
    }
}
