package xyz.torravia.multi.fleet;

/**
 * The part an account plays in its pool's party.
 */
public enum PartyRole {
    /**
     * Keys of TopologySnapshot's role presets, one preset per role.
     */
    LEADER,
    QUAT,
    MEMBER
}
