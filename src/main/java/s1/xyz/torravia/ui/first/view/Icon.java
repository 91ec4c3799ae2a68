package s1.xyz.torravia.ui.first.view;

/** The icons the first-run widgets draw. */
public enum Icon {
    /**
     * Theme.icon builds its cache key from the constant's name, so renaming one changes the key.
     */
    CHECK
}
