package xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Small list and layout helpers shared by the fleet models, widgets and the vault. */
public final class ImmutableLists {
    private ImmutableLists() {
    }

    /** An unmodifiable copy; null elements are kept. */
    public static <T> List<T> copyOf(Collection<? extends T> source) {
        // The source is copied first, so later changes to it do not show here; a null source
        // throws.
        return Collections.unmodifiableList(new ArrayList<>(source));
    }

    /** The same as {@link #copyOf(Collection)}, for a list. */
    public static <T> List<T> of(List<? extends T> source) {
        return copyOf(source);
    }

    /** Left edge of an item of width itemW placed pad inside the right edge of [x, x + w]. */
    public static float rightAligned(float x, float w, float pad, float itemW) {
        // Example: x 10, w 100, pad 8 and itemW 20 give 82.
        return x + w - pad - itemW;
    }

    /** The PowerShell command line that runs script; its data comes on standard input. */
    public static List<String> commandFor(String script) {
        // The script goes in as one argument; Arrays.asList gives a fixed-size list, so add and
        // remove throw.
        return Arrays.asList("powershell.exe", "-NoProfile", "-NonInteractive", "-Command", script);
    }
}
