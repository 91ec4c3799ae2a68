/*
 * Immutable view data for the add-pool form: the chosen PoolTemplate and the template choices, the
 * slots to fill, and the group tabs with the selected groupId. It also holds the pool name and the
 * texts for the inherit note and create buttons. Each list must be non-null and is stored through
 * ImmutableLists.copyOf, or as Collections.emptyList() when empty. Every argument is required
 * except createManyLabel.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Dữ liệu hiển thị khi thêm pool. */
public final class AddPoolModel {
  public final PoolTemplate template;
  public final List<TemplateChoice> templates;
  public final List<AddPoolSlot> slots;
  public final String sourceText;
  public final List<GroupTab> groups;
  /**
   * Not checked against the groups list; any non-null string is accepted.
   */
  public final String groupId;
  public final String poolName;
  public final String inheritText;
  public final String createLabel;
  public final String createManyLabel;
  public AddPoolModel(final PoolTemplate template, final List<TemplateChoice> templates,
      final List<AddPoolSlot> slots, final String sourceText, final List<GroupTab> groups,
      final String groupId, final String poolName, final String inheritText,
      final String createLabel, final String createManyLabel) {
    Objects.requireNonNull(template, "template");
    this.template = template;
    Objects.requireNonNull(templates, "templates");
    this
        .templates = templates.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(templates);
    Objects.requireNonNull(slots, "slots");
    this.slots = slots.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(slots);
    Objects.requireNonNull(sourceText, "sourceText");
    this.sourceText = sourceText;
    Objects.requireNonNull(groups, "groups");
    this.groups = groups.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(groups);
    Objects.requireNonNull(groupId, "groupId");
    this.groupId = groupId;
    Objects.requireNonNull(poolName, "poolName");
    this.poolName = poolName;
    Objects.requireNonNull(inheritText, "inheritText");
    this.inheritText = inheritText;
    Objects.requireNonNull(createLabel, "createLabel");
    this.createLabel = createLabel;
    // createManyLabel alone skips the null check, so code reading it must handle null.
    this.createManyLabel = createManyLabel;
  }
}
