/*
 * Immutable value holder for one onboarding step: its position, title and detail text, done and
 * current flags, tone and action. Title, detail, tone and action throw NullPointerException when
 * null, while index is stored as given and actionLabel may be null.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Objects;

public final class OnboardingStep {
    public final int index;
    public final String title;
    public final String detail;
    public final boolean done;
    public final boolean current;
    public final FleetTone tone;
    public final OnboardingAction action;
    public final String actionLabel;

    public OnboardingStep(int index, String title, String detail, boolean done, boolean current,
                          FleetTone tone, OnboardingAction action, String actionLabel) {
        this.index = index;
        this.title = Objects.requireNonNull(title, "title");
        this.detail = Objects.requireNonNull(detail, "detail");
        this.done = done;
        this.current = current;
        this.tone = Objects.requireNonNull(tone, "tone");
        this.action = Objects.requireNonNull(action, "action");
        this.actionLabel = actionLabel;
    }
}
