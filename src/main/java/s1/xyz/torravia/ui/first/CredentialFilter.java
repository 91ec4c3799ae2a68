package s1.xyz.torravia.ui.first;

/** Which characters the login fields accept. */
public final class CredentialFilter {

    private CredentialFilter() {
    }

    /** Account names: ASCII letters and digits, '_', '.' and '@'. */
    public static boolean userChar(char c) {
        // Explicit ASCII ranges rather than Character.isLetterOrDigit, so accented letters and
        // other scripts are refused.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '_' || c == '.' || c == '@';
    }

    /** The text with every character an account name may not hold removed (e.g. after a paste). */
    public static String user(String text) {
        // Sized to the input length, the most the result can hold.
        StringBuilder kept = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            if (userChar(text.charAt(i))) {
                kept.append(text.charAt(i));
            }
        }
        return kept.toString();
    }

    /** Passwords: visible ASCII, no spaces or control characters. */
    public static boolean passwordChar(char c) {
        // Space is 0x20 and DEL is 0x7F, so this keeps '!' through '~' and refuses anything beyond
        // ASCII.
        return c > ' ' && c < 0x7F;
    }
}
