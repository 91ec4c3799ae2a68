/*
 * Control levels passed to FleetUiActions.setHandover, ranging from observe to full manual.
 */
package xyz.torravia.multi.ui.fleet.model;

public enum HandoverMode {
    OBSERVE, ASSISTED, FULL_MANUAL
}
