/*
 * Immutable chat panel state: the channel names, the index of the selected channel, placeholder
 * text and an enabled flag. Channels and placeholder must be non-null. selectedChannel is stored
 * as given, without a check against channels.size().
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Nhật ký chat. */
public final class ChatModel {
  public final List<String> channels;
  public final int selectedChannel;
  public final String placeholder;
  public final boolean enabled;
  public ChatModel(final List<String> channels, final int selectedChannel,
      final String placeholder, final boolean enabled) {
    Objects.requireNonNull(channels, "channels");
    this
        .channels = channels.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(channels);
    this.selectedChannel = selectedChannel;
    Objects.requireNonNull(placeholder, "placeholder");
    this.placeholder = placeholder;
    this.enabled = enabled;
  }
}
