package s2.xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard focus of one screen: the ordered controls, the highlighted one, and whether the
 * ring is on. Owns no pixels of its own: the ring is drawn by each control, which knows its own
 * shape.
 */
public final class FocusGroup {

    private final List<FocusItem> items = new ArrayList<>();
    private int index = -1;
    private boolean ring;

    /** Replaces the whole list and clears focus. */
    public void set(List<? extends FocusItem> next) {
        // clear also unfocuses the old control and turns the ring off.
        clear();
        items.addAll(next);
    }

    /**
     * Replaces the controls, keeping the highlight on the current control if it is still in the
     * list.
     */
    public void update(List<? extends FocusItem> next) {
        FocusItem keep = current();
        items.clear();
        items.addAll(next);
        // Keeps the index of the same control in the new list, or -1 when it is no longer there.
        index = keep == null ? -1 : items.indexOf(keep);
    }

    /**
     * Moves the highlight to {@code item} without changing the ring state; does nothing if it is
     * not in the group.
     */
    public void follow(FocusItem item) {
        int at = items.indexOf(item);
        if (at < 0) return;
        if (at != index) {
            if (index >= 0 && index < items.size()) {
                items.get(index).setFocused(false, false);
            }
            index = at;
            // The new control shows the ring only if it was already on.
            items.get(at).setFocused(true, ring);
        }
    }

    public void clear() {
        if (index >= 0 && index < items.size()) {
            items.get(index).setFocused(false, false);
        }
        items.clear();
        index = -1;
        ring = false;
    }

    /**
     * Focuses the control at {@code target}, turning the ring on when {@code showRing} is set.
     *
     * @param target index into the group's control list
     */
    public void focus(int target, boolean showRing) {
        if (target < 0 || target >= items.size()) {
            return;
        }
        // showRing can only turn the ring on; only clear turns it off.
        if (showRing) {
            ring = true;
        }
        // Refocusing the current index skips the unfocus call.
        if (index >= 0 && index < items.size() && index != target) {
            items.get(index).setFocused(false, false);
        }
        index = target;
        items.get(index).setFocused(true, ring);
    }

    /**
     * Moves the highlight with wrap-around and turns the ring on.
     *
     * @param backward whether to move backward
     */
    public void move(boolean backward) {
        if (items.isEmpty()) {
            return;
        }
        ring = true;
        if (index < 0) {
            focus(backward ? items.size() - 1 : 0, true);
        } else {
            // Adding size - 1 steps back without going negative, e.g. with 4 controls index 0
            // moves to 3.
            focus((index + (backward ? items.size() - 1 : 1)) % items.size(), true);
        }
    }

    public FocusItem current() {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int size() {
        return items.size();
    }

    public int index() {
        return index;
    }
}
