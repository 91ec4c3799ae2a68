/*
 * Status tones carried by incidents, log rows, nav pools and link rows.
 */
package xyz.torravia.multi.ui.fleet.model;

public enum FleetTone {
    OK, WARN, DANGER, INFO, IDLE
}
