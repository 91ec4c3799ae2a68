package xyz.torravia.multi.control;

/** What a control envelope carries. */
public enum ControlMessageKind {
}
