package s1.xyz.torravia.ui.first;

/**
 * Which characters the first-run credential fields take. Account names are ASCII letters, digits
 * and underscores, kept in lower case; passwords take any printable ASCII except the space.
 */
public final class CredentialFilter {
    private CredentialFilter() {
    }

    public static boolean userChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
    }

    public static boolean passwordChar(char c) {
        return c > ' ' && c < 127;
    }

    /** The account name as it is sent: characters userChar refuses are dropped, letters lowered. */
    public static String user(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (userChar(c)) {
                out.append(Character.toLowerCase(c));
            }
        }
        return out.toString();
    }
}
