/*
 * Screens the fleet UI can switch to through FleetUiActions.navigate.
 */
package xyz.torravia.multi.ui.fleet.model;

public enum FleetRoute {
    ONBOARDING, OVERVIEW, ROSTER, ACCOUNTS, PROFILES, RESCUE, POOL
}
