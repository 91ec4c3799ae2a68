package xyz.torravia.multi.control;

/** What a session's auto is doing, as HostAutoActivity reports it. */
public enum AutoActivity {
  PAUSED,
  RETURNING,
  CAVE,
  ATTENDANCE,
  DAILY_QUEST,
  TA_THU,
  MAIN_QUEST,
  UPKEEP,
  HUNTING,
  IDLE
}
