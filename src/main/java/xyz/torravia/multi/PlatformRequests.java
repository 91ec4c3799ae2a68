package xyz.torravia.multi;

import java.io.IOException;
import java.net.URI;

/**
 * Platform requests such as opening a URL in the system browser.
 */
public final class PlatformRequests {
    /**
     * Volatile, so an opener set on one thread is seen by callers on other threads.
     */
    private static volatile UrlOpener opener = PlatformRequests::openOnDesktop;

    private PlatformRequests() {
    }

    /** Opener seam. Signature: URL string in, false means no platform browser was reached. */
    public interface UrlOpener {
        boolean open(String url);
    }

    /**
     * Opens a web URL. Signature: URL string in, true when a shell/browser accepted the request.
     */
    public static boolean open(String url) {
        // Any Throwable from the opener, errors included, becomes false.
        try {
            return opener.open(url);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isMacOs() {
        return System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).startsWith("mac");
    }

    /** Web URL only (http/https). Signature: URL string in, boolean out. */
    public static boolean isWebUrl(String url) {
        try {
            // A null, unparsable or scheme-less URL yields false.
            String scheme = URI.create(url).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return false;
        }
    }

    private static boolean openOnDesktop(String url) {
        // On macOS only http/https URLs are opened. Elsewhere any URI is passed to AWT Desktop.
        if (isMacOs()) {
            return openWithMacOsOpenCommand(url);
        }
        return openWithAwtDesktop(url);

    }

    private static boolean openWithAwtDesktop(String url) {
        try {
            java.awt.Desktop.getDesktop().browse(java.net.URI.create(url));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean openWithMacOsOpenCommand(String url) {
        if (!isWebUrl(url)) {
            return false;
        }

        try {
            // The URL goes in as its own argument, with no shell. start() does not wait, so true
            // only means the process launched.
            new ProcessBuilder("/usr/bin/open", url).start();

            return true;
        } catch (IOException | SecurityException ignored) {
            return false;
        }
    }

    public static void setUrlOpener(UrlOpener opener) {
        // Null restores the default desktop opener.
        PlatformRequests.opener = opener == null ? PlatformRequests::openOnDesktop : opener;
    }

}
