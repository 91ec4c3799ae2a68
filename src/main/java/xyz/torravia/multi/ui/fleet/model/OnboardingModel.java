/*
 * Immutable content for the onboarding screen: a title, subtitle, ordered steps, a note and config
 * text with detail. Every field except revision is null-checked.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class OnboardingModel {
    /**
     * This revision is separate from FleetUiSnapshot.revision and is stored without any check.
     */
    public final long revision;
    public final String title;
    public final String subtitle;
    public final List<OnboardingStep> steps;
    public final String note;
    public final String configText;
    public final String configDetail;

    public OnboardingModel(long revision, String title, String subtitle, List<OnboardingStep> steps,
                           String note, String configText, String configDetail) {
        this.revision = revision;
        this.title = Objects.requireNonNull(title, "title");
        this.subtitle = Objects.requireNonNull(subtitle, "subtitle");
        Objects.requireNonNull(steps, "steps");
        // Step order is kept as given. Empty input maps to the shared Collections.emptyList().
        this.steps = steps.isEmpty() ? Collections.emptyList() : ImmutableLists.copyOf(steps);
        this.note = Objects.requireNonNull(note, "note");
        this.configText = Objects.requireNonNull(configText, "configText");
        // configDetail is required, so callers must pass an empty string when there is no detail.
        this.configDetail = Objects.requireNonNull(configDetail, "configDetail");
    }
}
