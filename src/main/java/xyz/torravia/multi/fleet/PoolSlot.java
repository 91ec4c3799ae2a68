package xyz.torravia.multi.fleet;

/**
 * One account placement inside a {@link FleetPool}, with its declared {@link PartyRole}.
 */
public final class PoolSlot
{
    private final String accountId;

    private final PartyRole role;

    /**
     * @param accountId account identifier; must be non-empty
     * @param role      declared party role for that slot; must not be {@code null}
     */
    public PoolSlot(String accountId, PartyRole role)
    {
        // Both checks run before any field is set, so every constructed slot has a non-empty
        // account id and a role.
        if (accountId == null || accountId.isEmpty())
        {
            throw new IllegalArgumentException("accountId must be non-empty");
        }
        if (role == null)
        {
            throw new IllegalArgumentException("role must not be null");
        }
        this.accountId = accountId;
        this.role = role;
    }

    /** @return account id for this slot in the pool. */
    public String accountId()
    {
        return accountId;
    }

    /** @return declared role of this slot. */
    public PartyRole role()
    {
        return role;
    }
}
