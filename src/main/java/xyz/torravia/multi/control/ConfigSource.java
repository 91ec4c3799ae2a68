package xyz.torravia.multi.control;

/** Where an auto configuration came from. */
public enum ConfigSource {
}
