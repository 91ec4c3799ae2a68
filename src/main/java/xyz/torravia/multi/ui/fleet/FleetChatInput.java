/*
 * Holds the text being typed into the fleet pool chat and whether the field has focus. Key presses
 * go through type and backspace, pastes go through paste, and each mutation returns whether
 * anything changed. The buffer and the cached text string are updated together, and take hands out
 * the trimmed message while emptying both.
 */
package xyz.torravia.multi.ui.fleet;

import xyz.torravia.multi.ui.fleet.model.ChatModel;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.ShellModel;

/**
 * Chat entry state for the fleet pool screen.  Key presses and paste events
 * are applied through these explicit mutations.
 */
final class FleetChatInput
{
	/**
	 * Cap on buffered characters: type rejects input at this length and paste cuts off there.
	 */
	static final int MAX_CHARS = 200;

	private final StringBuilder buffer = new StringBuilder(MAX_CHARS);
	/**
	 * Kept equal to buffer's contents after every change, so text() returns without building a new
	 * string.
	 */
	private String text = "";
	private boolean focused;

	public static boolean available(final boolean poolRoute, final int heroSlot, final boolean chatEnabled)
	{
		return poolRoute && heroSlot > 0 && chatEnabled;
	}

	/**
	 * Null-safe: a missing snapshot, shell, pool or chat model yields false.
	 */
	public static boolean availableIn(final FleetUiSnapshot s)
	{
		return s != null && s.shell != null && s.pool != null
				&& available(s.shell.route == FleetRoute.POOL, s.pool.heroSlot,
						s.pool.chat != null && s.pool.chat.enabled);
	}

	public boolean setFocused(final boolean focused)
	{
		if (this.focused == focused)
		{
			return false;
		}
		this.focused = focused;
		return true;
	}

	public boolean focused()
	{
		return focused;
	}

	public boolean type(final char character)
	{
		if (character == '\b')
		{
			return backspace();
		}
		// Other control characters and DEL (127) are dropped, as is any character once 200 are
		// buffered.
		if (character < ' ' || character == 127 || buffer.length() >= MAX_CHARS)
		{
			return false;
		}
		buffer.append(character);
		text = buffer.toString();
		return true;
	}

	public boolean backspace()
	{
		if (buffer.length() == 0)
		{
			return false;
		}
		buffer.setLength(buffer.length() - 1);
		text = buffer.toString();
		return true;
	}

	public boolean paste(final String supplied)
	{
		if (supplied == null || supplied.isEmpty() || buffer.length() >= MAX_CHARS)
		{
			return false;
		}
		final int before = buffer.length();
		for (int i = 0; i < supplied.length() && buffer.length() < MAX_CHARS; i++)
		{
			final char c = supplied.charAt(i);
			if (c >= ' ' && c != 127 && c != '\n' && c != '\r')
			{
				buffer.append(c);
			}
		}
		// A paste made only of filtered characters, such as a lone line break, appends nothing and
		// reports no change.
		if (buffer.length() == before)
		{
			return false;
		}
		text = buffer.toString();
		return true;
	}

	public boolean clear()
	{
		final boolean changed = buffer.length() != 0;
		buffer.setLength(0);
		text = "";
		return changed;
	}

	public String take()
	{
		// Clears even when the message is blank, so input of only spaces returns null.
		final String trimmed = text.trim();
		buffer.setLength(0);
		text = "";
		return trimmed.isEmpty() ? null : trimmed;
	}

	public String text()
	{
		return text;
	}
}
