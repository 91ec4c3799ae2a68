package xyz.torravia.multi.ui.fleet.model;

/** Nút hành động của một bước onboarding. */
public enum OnboardingAction {
    OPEN_WEB,
    OPEN_SLOTS_ON_WEB,
    LINK_ACCOUNTS,
    /**
     * The console's onboarding page draws no button for OPEN_ROSTER.
     */
    OPEN_ROSTER
}
