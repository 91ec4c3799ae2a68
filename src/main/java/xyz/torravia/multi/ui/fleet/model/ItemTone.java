package xyz.torravia.multi.ui.fleet.model;

/** Tier màu của trang bị. */
public enum ItemTone {
    /**
     * Declared from RARE down to JUNK; ordinal follows that order.
     */
    RARE,
    GOOD,
    NORMAL,
    JUNK
}
