package xyz.torravia.multi.ui;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Frame regions of the instance icon atlas, parsed from its packer JSON and keyed by id.
 * Coordinates are in top-left image space.
 */
final class InstanceIcons {

    private final Map<String, Region> frames;

    private InstanceIcons(Map<String, Region> frames) {
        this.frames = frames;
    }

    /** @throws IllegalStateException on structurally invalid packer JSON */
    public static InstanceIcons parse(String json) {
        JsonValue framesJson = new JsonReader().parse(json).get("frames");
        if (framesJson == null || !framesJson.isObject()) {
            throw new IllegalStateException("instance-icons-1024.json: missing frames object");
        }
        Map<String, Region> map = new HashMap<>();
        // Each frame's key in the "frames" object becomes its id; if a key appears more than once,
        // the last entry wins.
        for (JsonValue frame = framesJson.child; frame != null; frame = frame.next) {
            // Entries not marked approved are left out; a missing approval counts as approved.
            if (!"approved".equals(frame.getString("approval", "approved"))) {
                continue;
            }
            JsonValue rect = frame.get("frame");
            if (rect == null || !rect.isObject()) {
                throw new IllegalStateException("instance-icons-1024.json: " + frame.name + " missing frame");
            }
            // A missing x, y, w or h makes getInt throw, which fails the whole parse rather than
            // skipping the entry.
            map.put(frame.name, new Region(rect.getInt("x"), rect.getInt("y"), rect.getInt("w"), rect.getInt("h")));
        }
        return new InstanceIcons(map);
    }

    /** @return the icon's top-left rect, or null for unknown or unapproved ids */
    public Region region(String id) {
        return frames.get(id);
    }

    /**
     * A rectangle in a source sheet, top-left origin.
     */
    public static final class Region {
        public final int x;
        public final int y;
        public final int w;
        public final int h;

        public Region(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }
}
