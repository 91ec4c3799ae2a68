package xyz.torravia.multi.fleet;

import java.util.Collections;
import java.util.List;

import xyz.torravia.multi.control.AutoConfigPatch;

/**
 * A validated, not-yet-sent config change: the patch to deliver, the validation findings
 * that came with it, and whether the plan is blocked.
 */
public final class PatchPlan
{
    /**
     * The shared empty plan has a null patch, so callers must check patch() before delivering
     * anything.
     */
    private static final PatchPlan NOTHING = new PatchPlan(null, Collections.emptyList(), false);

    private final AutoConfigPatch patch;
    private final List<ValidationIssue> issues;
    private final boolean blocked;

    /** Builds a plan from a patch, its validation findings and the blocked flag. */
    public PatchPlan(AutoConfigPatch patch, List<ValidationIssue> issues, boolean blocked)
    {
        this.patch = patch;
        // The issues list is stored as given, not copied; later changes by the caller show through
        // issues().
        this.issues = issues;
        this.blocked = blocked;
    }

    /** Shared empty plan: no patch, no findings, not blocked. */
    public static PatchPlan nothing()
    {
        return NOTHING;
    }

    /** @return {@code true} when the plan is blocked and must not be applied. */
    public boolean blocked()
    {
        return blocked;
    }

    /** @return validation findings; possibly empty. */
    public List<ValidationIssue> issues()
    {
        return issues;
    }

    /** @return the patch to deliver, or {@code null} for {@link #nothing()}. */
    public AutoConfigPatch patch()
    {
        return patch;
    }
}
