/*
 * One entry in a library list, with name, usage text and flags for whether it is current and
 * whether it is built in.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class LibraryRow {
    public final String id;
    public final String name;
    public final String usageText;
    public final boolean current;
    public final boolean builtin;

    public LibraryRow(String id, String name, String usageText, boolean current, boolean builtin) {
        this.id = Objects.requireNonNull(id, "id");
        this.name = Objects.requireNonNull(name, "name");
        this.usageText = Objects.requireNonNull(usageText, "usageText");
        this.current = current;
        this.builtin = builtin;
    }

    public LibraryRow(String id, String name, String usageText, boolean current) {
        // The four-argument form always sets builtin to false.
        this(id, name, usageText, current, false);
    }
}
