/*
 * Pairs a PoolTemplate with its display label and detail text as one selectable choice. All three
 * values are required, and a null throws NullPointerException naming the argument.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

/** Một lựa chọn template nhóm. */
public final class TemplateChoice {
    public final PoolTemplate template;
    public final String label;
    public final String detail;

    public TemplateChoice(PoolTemplate template, String label, String detail) {
        this.template = Objects.requireNonNull(template, "template");
        this.label = Objects.requireNonNull(label, "label");
        this.detail = Objects.requireNonNull(detail, "detail");
    }
}
