package s1.xyz.torravia.ui.first.view;

/**
 * Icons the first-run widgets draw, each a plain white shape that the batch tints.
 */
public enum Icon {
    CHECK
}
