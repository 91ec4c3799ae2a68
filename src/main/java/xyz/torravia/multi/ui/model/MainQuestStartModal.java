package xyz.torravia.multi.ui.model;

import java.util.Objects;

/** Hộp thoại bắt đầu auto chính tuyến cho một pool. */
public final class MainQuestStartModal {
    public final String poolId;

    public MainQuestStartModal(String poolId) {
        // A null pool id fails here at construction, with a NullPointerException naming poolId.
        this.poolId = Objects.requireNonNull(poolId, "poolId");
    }
}
