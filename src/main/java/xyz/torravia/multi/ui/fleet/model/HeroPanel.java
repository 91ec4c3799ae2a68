/*
 * Immutable block of text for a hero panel. Five of its strings are required and throw
 * NullPointerException, named after the field, when missing.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class HeroPanel {
    public final String title;
    public final String statusText;
    public final String promptText;
    public final String roleText;
    public final String profileText;
    public final String overrideNote;

    public HeroPanel(String title, String statusText, String promptText, String roleText, String profileText,
                     String overrideNote) {
        this.title = Objects.requireNonNull(title, "title");
        this.statusText = Objects.requireNonNull(statusText, "statusText");
        this.promptText = Objects.requireNonNull(promptText, "promptText");
        this.roleText = Objects.requireNonNull(roleText, "roleText");
        this.profileText = Objects.requireNonNull(profileText, "profileText");
        // overrideNote is the only field left unchecked, so null is allowed and a renderer must
        // test for it before showing a note.
        this.overrideNote = overrideNote;
    }
}
