/*
 * Assigns accounts to a fixed number of atlas slots. An account keeps its slot while it holds it,
 * and a new account takes a free slot or else the least recently claimed one.
 */
package xyz.torravia.multi.ui.fleet.avatar;

final class AvatarAtlasSlots
{
	private final String[] accounts;
	private final long[] used;
	private long sequence;
	private String evicted;

	public AvatarAtlasSlots(final int capacity)
	{
		if (capacity < 1)
		{
			throw new IllegalArgumentException("atlas phải có ít nhất một ô");
		}
		this.accounts = new String[capacity];
		this.used = new long[capacity];
	}

	/**
	 * accountId must be non-null. Example with capacity 2: claim a gives 0, b gives 1, and a again
	 * restamps slot 0; then c takes slot 1, and evicted() returns b.
	 */
	public int claim(final String accountId)
	{
		evicted = null;
		for (int i = 0; i < accounts.length; i++)
		{
			if (accountId.equals(accounts[i]))
			{
				used[i] = ++sequence;
				return i;
			}
		}
		int target = 0;
		for (int i = 0; i < accounts.length; i++)
		{
			if (accounts[i] == null)
			{
				target = i;
				break;
			}
			if (used[i] < used[target])
			{
				target = i;
			}
		}
		evicted = accounts[target];
		accounts[target] = accountId;
		used[target] = ++sequence;
		return target;
	}

	public String evicted()
	{
		return evicted;
	}

	public void clear()
	{
		for (int i = 0; i < accounts.length; i++)
		{
			accounts[i] = null;
			used[i] = 0;
		}
		evicted = null;
		sequence = 0;
	}
}
