/*
 * Builds SessionCardModel values from InstanceRowModel rows for one slot in four states: closed,
 * at login, in game and offline after a disconnect. SessionStatus arguments are positional.
 * status() fixes every field except the connected flag, the character name and hp.
 */
package xyz.torravia.multi.ui;

import xyz.torravia.multi.SessionStatus;

/** Card models built the way the stage builds them, from a row per slot. */
final class Cards {
    private Cards() {}

    static SessionCardModel closed(int slot) {
        return SessionCardModel.of(InstanceRowModel.of(slot, false, false, new SessionStatus(false, false, "", "", "", 0)));
    }

    static SessionCardModel login(int slot, boolean active) {
        return SessionCardModel.of(InstanceRowModel.of(slot, true, active, new SessionStatus(false, true, "acc" + slot, "", "", 0)));
    }

    static SessionCardModel inGame(int slot, boolean active, int hp) {
        return SessionCardModel.of(InstanceRowModel.of(slot, true, active, status(true, "Hero" + slot, hp)));
    }

    static SessionCardModel offline(int slot) {
        return SessionCardModel.of(InstanceRowModel.of(slot, true, false, status(false, "Hero" + slot, 50)));
    }

    static SessionStatus status(boolean connected, String character, int hp) {
        return new SessionStatus(true, connected, "acc", character, "Làng Aru", 60, 12, hp, 100, 30, 40);
    }
}
