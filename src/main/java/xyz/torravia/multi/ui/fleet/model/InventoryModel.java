/*
 * Immutable view of one account's inventory: a titled grid of item cells, a money line and an
 * optional note.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class InventoryModel {
    public final String accountId;
    public final String title;
    public final List<ItemCell> cells;
    public final String moneyText;
    public final String noteText;

    public InventoryModel(String accountId, String title, List<ItemCell> cells,
                          String moneyText, String noteText) {
        this.accountId = Objects.requireNonNull(accountId, "accountId");
        this.title = Objects.requireNonNull(title, "title");
        Objects.requireNonNull(cells, "cells");
        // Empty input stores the shared Collections.emptyList(); a non-empty list goes through
        // ImmutableLists.copyOf.
        this.cells = cells.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(cells);
        this.moneyText = Objects.requireNonNull(moneyText, "moneyText");
        // noteText is not null-checked, so a missing note arrives as null.
        this.noteText = noteText;
    }
}
