package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

/** Trang cứu hộ: một dòng cho mỗi cảnh báo đang mở. */
public final class RescueModel {
    public final long revision;
    public final String title;
    public final String meta;
    public final List<IncidentRow> rows;

    public RescueModel(long revision, String title, String meta, List<IncidentRow> rows) {
        this.revision = revision;
        this.title = Objects.requireNonNull(title, "title");
        this.meta = Objects.requireNonNull(meta, "meta");
        this.rows = Objects.requireNonNull(rows, "rows").isEmpty()
                ? Collections.<IncidentRow>emptyList() : ImmutableLists.copyOf(rows);
    }
}
