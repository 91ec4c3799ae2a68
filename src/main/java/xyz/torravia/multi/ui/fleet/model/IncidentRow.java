/*
 * One alert in the incident list. It carries the id needed to act on the alert, a tier, a tone,
 * display text and up to two action labels.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class IncidentRow {
    /**
     * Passed back to FleetUiActions.incidentAction, with primaryAction choosing which of the two
     * labelled actions was taken.
     */
    public final String alertId;
    public final int tier;
    public final FleetTone tone;
    public final String title;
    public final String detail;
    public final String timeText;
    public final String primaryActionLabel;
    public final String secondaryActionLabel;

    public IncidentRow(String alertId, int tier, FleetTone tone, String title, String detail,
                       String timeText, String primaryActionLabel, String secondaryActionLabel) {
        this.alertId = Objects.requireNonNull(alertId, "alertId");
        // tier is stored unchecked, so any int, including a negative one, is accepted.
        this.tier = tier;
        this.tone = Objects.requireNonNull(tone, "tone");
        this.title = Objects.requireNonNull(title, "title");
        this.detail = Objects.requireNonNull(detail, "detail");
        this.timeText = Objects.requireNonNull(timeText, "timeText");
        this.primaryActionLabel = Objects.requireNonNull(primaryActionLabel, "primaryActionLabel");
        // May be null, unlike primaryActionLabel, so a row can offer just one action.
        this.secondaryActionLabel = secondaryActionLabel;
    }
}
