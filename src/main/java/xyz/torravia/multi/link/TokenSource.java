package xyz.torravia.multi.link;

import java.util.List;

/**
 * Supplies the player tokens the link sends, as provided by the host.
 */
public interface TokenSource {
    /**
     * The current snapshot. Called from the link's worker thread, so an
     * implementation must be safe off the main thread.
     */
    List<PlayerToken> tokens();

    /**
     * An immutable id and token pair. It does not override equals, so two equal pairs are distinct
     * objects.
     */
    final class PlayerToken {
        private final int playerId;
        private final String token;

        /**
         * Rejects an id of zero or below, and a null or empty token.
         */
        public PlayerToken(int playerId, String token) {
            if (playerId <= 0 || token == null || token.isEmpty()) {
                throw new IllegalArgumentException("a player id and a token are required");
            }
            this.playerId = playerId;
            this.token = token;
        }

        public int playerId() {
            return playerId;
        }

        public String token() {
            return token;
        }

        @Override
        public String toString() {
            // The token is a credential and is left out.
            return "PlayerToken[playerId=" + playerId + "]";
        }
    }
}
