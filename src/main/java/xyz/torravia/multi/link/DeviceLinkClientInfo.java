package xyz.torravia.multi.link;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The client platform and version sent with game-link requests. Both values are normalized:
 * the platform to one of four identifiers, the version to a plain "x.y.z" shape.
 */
public final class DeviceLinkClientInfo {

    /** What a label may be: version-shaped, nothing else. */
    private static final Pattern VERSION = Pattern.compile("\\d+\\.\\d+\\.\\d+");

    private final String clientVersion;
    private final String platform;

    /**
     * Unknown platforms become "linux". A null or non-matching version becomes "0.0.0". For
     * example, " 1.2.3 " gives "1.2.3", while "1.2" or "1.2.3-beta" gives "0.0.0".
     */
    public DeviceLinkClientInfo(String platform, String clientVersion) {
        this.platform = platform(platform);
        this.clientVersion = version(clientVersion);
    }

    public static DeviceLinkClientInfo android(String appVersion) {
        return new DeviceLinkClientInfo("android", appVersion);
    }

    /**
     * Maps an {@code os.name} value to one of the platform identifiers. Anything this cannot
     * place is "linux".
     */
    public static DeviceLinkClientInfo desktop(String osName, String appVersion) {
        String os = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
        // Mac is tested first. "Mac OS X" gives macos, "Windows 11" gives windows, and "Linux" or
        // null gives linux.
        String platform =
                os.startsWith("mac") || os.contains("darwin") ? "macos"
                        : os.startsWith("win") ? "windows" : "linux";
        return new DeviceLinkClientInfo(platform, appVersion);
    }

    public String clientVersion() {
        return clientVersion;
    }

    public String platform() {
        return platform;
    }

    private static String platform(String platform) {
        // The match is case-sensitive, so "Android" becomes "linux".
        if ("macos".equals(platform) || "windows".equals(platform) || "linux".equals(platform)
                || "android".equals(platform)) {
            return platform;
        }
        return "linux";
    }

    private static String version(String appVersion) {
        if (appVersion == null) return "0.0.0";
        String trimmed = appVersion.trim();
        return VERSION.matcher(trimmed).matches() ? trimmed : "0.0.0";
    }
}
