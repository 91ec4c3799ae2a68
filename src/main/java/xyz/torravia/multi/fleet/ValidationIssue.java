package xyz.torravia.multi.fleet;

/**
 * One finding of a config check: the key it concerns and what is wrong with it.
 */
public final class ValidationIssue {

    private final String key;
    private final String message;

    /**
     * Both values are stored as given and neither is checked, so either may be null.
     */
    public ValidationIssue(String key, String message) {
        this.key = key;
        this.message = message;
    }

    public String key() {
        return key;
    }

    public String message() {
        return message;
    }
}
