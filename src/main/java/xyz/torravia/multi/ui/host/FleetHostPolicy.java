/*
 * Decides from UI state whether the hero slot may take game input and whether the app should open
 * on onboarding. Every method is static and pure; the snapshot overload of allowsGameInput
 * null-checks and then delegates to the flattened overload.
 */
package xyz.torravia.multi.ui.host;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiSnapshot;
import xyz.torravia.multi.ui.fleet.model.HandoverMode;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingStep;
import xyz.torravia.multi.ui.fleet.model.PoolScreenModel;
import xyz.torravia.multi.ui.fleet.model.ShellModel;

/**
 * Stateless host policy for game input access and onboarding.
 */
public final class FleetHostPolicy {
  private FleetHostPolicy() {}

  public static boolean allowsGameInput(
      FleetUiSnapshot snapshot, int slot, boolean runningInstanceActive) {
    return snapshot != null
        && snapshot.shell != null
        && snapshot.pool != null
        && allowsGameInput(
            FleetRoute.POOL == snapshot.shell.route,
            snapshot.pool.heroSlot,
            snapshot.pool.handover,
            slot,
            runningInstanceActive);
  }

  /**
   * When a link step (index 5 or LINK_ACCOUNTS) exists, onboarding starts if the index-1 step or
   * the last such link step is unfinished, and a missing index-1 step counts as done. Example:
   * welcome done and link not done gives true.
   */
  public static boolean startsOnOnboarding(OnboardingModel model) {
    if (model == null) return false;
    List<OnboardingStep> steps = model.steps;
    if (steps == null || steps.isEmpty()) return false;
    boolean hasLinkStep = false;
    boolean welcomeDone = true;
    boolean linkDone = true;
    for (OnboardingStep step : steps) {
      if (step.index == 1) {
        welcomeDone = step.done;
      }
      if (step.index == 5 || step.action == OnboardingAction.LINK_ACCOUNTS) {
        hasLinkStep = true;
        linkDone = step.done;
      }
    }
    if (hasLinkStep) return !welcomeDone || !linkDone;

    // Without an account-link step, any unfinished step other than the
    // roster step counts as first-run.
    for (OnboardingStep step : steps) {
      if (step.action != OnboardingAction.OPEN_ROSTER && step.index != 6 && !step.done) {
        return true;
      }
    }
    return false;
  }

  public static boolean startsOnOnboarding(int rosterCount, List<OnboardingStep> steps) {
    // Only an empty roster (zero or negative count) with a non-empty step list that is not fully
    // done starts on onboarding.
    return rosterCount <= 0 && steps != null && !steps.isEmpty() && !onboardingCompleted(steps);
  }

  public static boolean onboardingCompleted(OnboardingModel model) {
    return model != null && onboardingCompleted(model.steps);
  }

  public static boolean onboardingCompleted(List<OnboardingStep> steps) {
    // A null or empty list is reported as not completed, so an empty onboarding never reads as
    // finished.
    if (steps == null || steps.isEmpty()) return false;
    for (OnboardingStep step : steps) {
      if (!step.done) return false;
    }
    return true;
  }

  public static boolean allowsGameInput(
      boolean poolRoute,
      int heroSlot,
      HandoverMode handover,
      int slot,
      boolean runningInstanceActive) {
    // This needs the pool route, a live instance and a hero slot of at least 1 that equals the
    // requested slot, so slot 0 is never accepted. Beyond that, only ASSISTED and FULL_MANUAL
    // handover allow input.
    if (!poolRoute || !runningInstanceActive || heroSlot < 1 || heroSlot != slot) return false;
    return handover == HandoverMode.ASSISTED || handover == HandoverMode.FULL_MANUAL;
  }
}
