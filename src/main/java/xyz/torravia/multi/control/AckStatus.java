package xyz.torravia.multi.control;

/** Outcome of a command, as a session acknowledges it. */
public enum AckStatus {
}
