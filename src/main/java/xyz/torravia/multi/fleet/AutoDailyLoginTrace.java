/*
 * Builds audit events tracing one account slot's daily-quest auto setting at three moments: a
 * config load, a patch command and the start of the daily run. Each factory turns its raw values
 * into text with describe and records them in an ordered attribute map. It also writes a
 * human-readable summary carrying the same values and gives every event a random UUID as its id.
 * The class holds no state and cannot be instantiated.
 */
package xyz.torravia.multi.fleet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;

public final class AutoDailyLoginTrace {
  public static final String START_NAME = "auto.daily.start";

  public static final String LOAD_NAME = "auto.daily.load";

  public static final String PATCH_NAME = "auto.daily.patch";

  /**
   * Text written wherever a value or its source layer is absent.
   */
  public static final String ABSENT = "MISSING";

  private AutoDailyLoginTrace() {}

  public static String describe(Object value) {
    if (value == null) {
      return ABSENT;
    }
    // Booleans become true or false; any other non-null value uses its String.valueOf form.
    return value instanceof Boolean
        ? ((Boolean) value ? "true" : "false")
        : String.valueOf(value);
  }

  public static FleetEvent loadEvent(
      long atMs,
      int slot,
      int loadSeq,
      boolean reconnect,
      Object clientValue,
      EffectiveValue effective,
      Object loadPatchValue,
      CommandOrigin loadPatchOrigin,
      String loadPatchReason) {
    String clientText = describe(clientValue);
    // A null effective value makes both the value text and the layer MISSING.
    String effectiveText = effective == null ? ABSENT : describe(effective.value());
    String effectiveLayer = effective == null ? ABSENT : effective.layer().name();
    Map<String, Object> attrs = new LinkedHashMap<String, Object>();
    attrs.put("targetSlot", Integer.valueOf(slot));
    attrs.put("loadSeq", Integer.valueOf(loadSeq));
    attrs.put("reconnect", Boolean.valueOf(reconnect));
    attrs.put("clientDailyQuest", clientText);
    attrs.put("effectiveDailyQuest", effectiveText);
    attrs.put("effectiveLayer", effectiveLayer);
    // Records whether a load patch was present; its value and origin are added only when it is.
    attrs.put("loadPatchDailyQuest", Boolean.valueOf(loadPatchValue != null));
    if (loadPatchValue != null) {
      attrs.put("loadPatchValue", describe(loadPatchValue));
      if (loadPatchOrigin != null) {
        attrs.put("loadPatchOrigin", loadPatchOrigin.name());
      }
    }
    StringBuilder summary =
        new StringBuilder("Nạp cấu hình Auto slot ")
            .append(slot)
            .append(" lần ")
            .append(loadSeq)
            .append(reconnect ? " (nối lại)" : " (đăng nhập)")
            .append(": tự làm NV hằng ngày của nhân vật = ")
            .append(clientText)
            .append(", hiệu lực = ")
            .append(effectiveText)
            .append('/')
            .append(effectiveLayer);
    if (loadPatchValue != null) {
      summary.append(", bản vá nạp kèm đặt = ").append(describe(loadPatchValue));
    }
    // The event itself carries slot -1, and the real slot goes in the targetSlot attribute. The
    // origin falls back to SYSTEM, and the reason is kept only with a patch value. For example, a
    // patch value of Boolean.FALSE with a null origin yields loadPatchValue "false", no
    // loadPatchOrigin attribute, origin SYSTEM and the given reason.
    return FleetEvent.builder()
        .eventId(UUID.randomUUID().toString())
        .atMs(atMs)
        .slot(-1)
        .kind(FleetEvent.Kind.LOGIN)
        .name(LOAD_NAME)
        .origin(loadPatchOrigin == null ? CommandOrigin.SYSTEM : loadPatchOrigin)
        .reason(loadPatchValue == null ? null : loadPatchReason)
        .level("INFO")
        .outcome("OK")
        .summary(summary.toString())
        .attrs(attrs)
        .build();
  }

  public static FleetEvent patchEvent(
      long atMs,
      int slot,
      String commandId,
      Object patchValue,
      CommandOrigin origin,
      String reason) {
    Map<String, Object> attrs = new LinkedHashMap<String, Object>();
    attrs.put("targetSlot", Integer.valueOf(slot));
    attrs.put("dailyQuestValue", describe(patchValue));
    // Unlike the load and start events, the patch event is attached to the slot directly and
    // carries the command id, origin and reason passed in.
    return FleetEvent.builder()
        .eventId(UUID.randomUUID().toString())
        .atMs(atMs)
        .slot(slot)
        .kind(FleetEvent.Kind.PATCH)
        .name(PATCH_NAME)
        .origin(origin)
        .reason(reason)
        .commandId(commandId)
        .level("INFO")
        .outcome("OK")
        .summary(
            "Bản vá cấu hình slot "
                + slot
                + " đặt tự làm NV hằng ngày = "
                + describe(patchValue))
        .attrs(attrs)
        .build();
  }

  public static FleetEvent startEvent(
      long atMs,
      int slot,
      int loadSeq,
      Object clientValue,
      Object effectiveValue,
      String effectiveLayer) {
    Map<String, Object> attrs = new LinkedHashMap<String, Object>();
    attrs.put("targetSlot", Integer.valueOf(slot));
    attrs.put("loadSeq", Integer.valueOf(loadSeq));
    attrs.put("clientDailyQuest", describe(clientValue));
    // describe already maps null to MISSING, so this check gives the same text; effectiveLayer is
    // taken as given or MISSING.
    attrs.put("effectiveDailyQuest", effectiveValue == null ? ABSENT : describe(effectiveValue));
    attrs.put("effectiveLayer", effectiveLayer == null ? ABSENT : effectiveLayer);
    // The summary reads the value and layer back from attrs, so it shows exactly what the
    // attributes hold, MISSING included. Origin is always SYSTEM, and no reason or command id is
    // set.
    return FleetEvent.builder()
        .eventId(UUID.randomUUID().toString())
        .atMs(atMs)
        .slot(-1)
        .kind(FleetEvent.Kind.SESSION)
        .name(START_NAME)
        .origin(CommandOrigin.SYSTEM)
        .level("INFO")
        .outcome("OK")
        .summary(
            new StringBuilder("Slot ")
                .append(slot)
                .append(" bắt đầu chạy NV hằng ngày sau lần nạp ")
                .append(loadSeq)
                .append(" (nhân vật = ")
                .append(describe(clientValue))
                .append(", hiệu lực = ")
                .append(String.valueOf(attrs.get("effectiveDailyQuest")))
                .append("/")
                .append(String.valueOf(attrs.get("effectiveLayer")))
                .append(")")
                .toString())
        .attrs(attrs)
        .build();
  }
}
