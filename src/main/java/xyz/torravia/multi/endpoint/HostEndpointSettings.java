package xyz.torravia.multi.endpoint;

import xyz.torravia.multi.link.LinkEndpoint;

/**
 * The endpoint settings of this run, read from system properties when {@link #current()} is
 * called. Each getter returns its fallback when its setting is unset or blank.
 */
public final class HostEndpointSettings {
    /** The game server's host name or address. */
    public static final String GAME_HOST_PROPERTY = "nso.game.host";
    /** The game server's port. */
    public static final String GAME_PORT_PROPERTY = "nso.game.port";
    /** {@code staging} selects the staging environment; anything else is production. */
    public static final String ENV_PROPERTY = "nso.env";

    private final String webBase;
    private final String gameHost;
    private final String gamePort;
    private final String environment;

    private HostEndpointSettings(String webBase, String gameHost, String gamePort,
                                 String environment) {
        this.webBase = webBase; this.gameHost = gameHost;
        this.gamePort = gamePort; this.environment = environment;
    }

    public static HostEndpointSettings current() {
        // Read once here: a property set later needs a new current(). Any ENV value other than
        // "staging" (in any case) gives "prod".
        return new HostEndpointSettings(read(LinkEndpoint.BASE_PROPERTY),
                read(GAME_HOST_PROPERTY), read(GAME_PORT_PROPERTY),
                "staging".equalsIgnoreCase(read(ENV_PROPERTY)) ? "staging" : "prod");
    }

    /** The web origin, as set ({@link LinkEndpoint#BASE_PROPERTY}). */
    public String webBase(String fallback) {
        return webBase != null ? webBase : fallback;
    }

    public String gameHost(String fallback) {
        return gameHost != null ? gameHost : fallback;
    }

    /** A value that is not a whole number gives the fallback. */
    public int gamePort(int fallback) {
        if (gamePort == null) return fallback;
        // Only a value that is not a number falls back; a signed one such as "-5" parses and comes
        // back as -5.
        try { return Integer.parseInt(gamePort); }
        catch (NumberFormatException e) { return fallback; }
    }

    public boolean isStaging() {
        // current() only ever stores "staging" or "prod", so a plain equals is enough.
        return "staging".equals(environment);
    }

    /** {@code "prod"} or {@code "staging"}. */
    public String environment() {
        return environment;
    }

    private static String read(String name) {
        String value = System.getProperty(name);
        if (value == null) return null;
        // Trimmed, so "  " counts as unset and " 7777 " parses as 7777.
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
