package xyz.torravia.multi.telemetry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * 호스트 진단 메타 출처.
 *
 * 생성 시 facts 를 불변 사본으로 보관하고, {@link #host} 에서 이 출처의 slot 을 주입하고
 * (facts 의 slot 값은 덮어쓴다) edition 이 fleet36 이면 슬롯의 fleetEvents 를 더해
 * {@link DiagHostFields} 로 렌더한다.
 */
public final class DiagHostSource {

    private final int slot;
    private final Map<String, Object> facts;
    private final IntFunction<String> fleetEvents;

    /**
     * @param slot 이 메타가 렌더될 슬롯 (1 이상)
     * @param facts 호스트 사실(edition/appVersion/os/osVersion/env 등) — 불변 사본으로 복사된다.
     * @param fleetEvents 슬롯 → fleet event 문자열 제공자 (null 허용)
     */
    public DiagHostSource(int slot, Map<String, Object> facts, IntFunction<String> fleetEvents) {
        if (slot < 1) {
            throw new IllegalArgumentException("slot must be >= 1, got " + slot);
        }
        if (facts == null) {
            throw new IllegalArgumentException("facts is required");
        }
        this.slot = slot;
        // The map is copied here, so later changes to the caller's map are not seen.
        this.facts = Collections.unmodifiableMap(new LinkedHashMap<>(facts));
        this.fleetEvents = fleetEvents;
    }

    /** 필드 블롭 — slot 주입 + fleetEvents 해소 후 DiagHostFields 로 렌더. */
    public String host(int maxBytes) {
        // The extra room is for the injected slot and fleetEvents.
        Map<String, Object> resolved = new LinkedHashMap<>(facts.size() + 2);
        resolved.putAll(facts);
        // This overrides any slot in facts. The constructor allows slots above MAX_SLOT, but
        // render then drops the field.
        resolved.put(DiagHostFields.KEY_SLOT, slot);
        // The raw edition gates the lookup, and render checks the validated edition again, so both
        // must be fleet36.
        if (fleetEvents != null && "fleet36".equals(facts.get(DiagHostFields.KEY_EDITION))) {
            // The supplier is called on every host() call, so the output tracks the current ring.
            String events = fleetEvents.apply(slot);
            // A null or empty result leaves fleetEvents absent instead of set to an empty value.
            if (events != null && !events.isEmpty()) {
                resolved.put(DiagHostFields.KEY_FLEET_EVENTS, events);
            }
        }
        return DiagHostFields.render(resolved, maxBytes);
    }
}
