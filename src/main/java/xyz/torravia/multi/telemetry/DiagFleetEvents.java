package xyz.torravia.multi.telemetry;

import java.util.Arrays;

import xyz.torravia.multi.control.FleetEvent;

/**
 * 런타임 슬롯별 controlled fleet event 링 버퍼.
 *
 * {@link #record} 는 {@link DiagHostFields#isFleetEventName} 을 통과한 이름의 이벤트만
 * {@code effectiveSlot} 별 링에 {@code "{name}:{outcome}"} 으로 보관한다. name 과 outcome
 * 외의 필드는 기록하지 않는다. 슬롯당 {@link #MAX_ENTRIES} 개까지 보관하며, 가득 차면 가장
 * 오래된 항목을 덮어쓴다. 모든 접근은 내부 lock 으로 동기화된다.
 */
public final class DiagFleetEvents {

    /** 슬롯당 보관 상한 — FIFO 로 초과분은 밀려난다. */
    public static final int MAX_ENTRIES = 50;

    private final Object lock = new Object();

    /** [slot][capped ring buffer of "name:outcome"] — index 0 미사용. */
    private final String[][] entries;
    private final int[] head;
    private final int[] size;

    public DiagFleetEvents(int slotCount) {
        if (slotCount < 1) {
            throw new IllegalArgumentException("sessionCount must be >= 1, got " + slotCount);
        }
        // Index 0 is left unused so slot numbers index the arrays directly as 1..slotCount.
        int n = slotCount + 1;
        this.entries = new String[n][MAX_ENTRIES];
        this.head = new int[n];
        this.size = new int[slotCount + 1];
    }

    /**
     * 해당 슬롯의 최근 controlled fleet event — 시간순 `"name:outcome;"` 연결 (오래된 것 먼저).
     * 빈 슬롯은 빈 문자열, 범위 이탈 슬롯은 빈 문자열. 링은 비파괴적이다.
     */
    public String recent(int slot) {
        // entries.length is final, so this range check needs no lock; slot 0 and anything above
        // slotCount give an empty string.
        if (slot < 1 || slot >= entries.length) {
            return "";
        }
        synchronized (lock) {
            int n = size[slot];
            if (n == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder(n * 32);
            for (int i = 0; i < n; i++) {
                // head holds the oldest entry, so n steps modulo MAX_ENTRIES list oldest first.
                // For example, after 52 records head is 2, and indices 2..49 are read, then 0 and
                // 1.
                sb.append(entries[slot][(head[slot] + i) % MAX_ENTRIES]);
                sb.append(';');
            }
            return sb.toString();
        }
    }

    /**
     * 이벤트 1건 기록 — controlled name 만 "{name}:{outcome}" 로 자기 슬롯 링에 보관.
     * null 이벤트 / controlled 아닌 name / 범위 이탈 슬롯은 조용히 무시한다.
     */
    public void record(FleetEvent event) {
        if (event == null) {
            return;
        }
        String name = event.name();
        if (!DiagHostFields.isFleetEventName(name)) {
            return;
        }
        // outcome is not checked here; render later drops entries whose outcome is outside its
        // allowed set.
        String entry = name + ":" + event.outcome();
        int effectiveSlot = event.effectiveSlot();
        if (effectiveSlot < 1 || effectiveSlot >= entries.length) {
            return;
        }
        synchronized (lock) {
            int n = size[effectiveSlot];
            // When full, the new entry replaces the oldest one at head and head moves on, so size
            // stays at MAX_ENTRIES.
            if (n == MAX_ENTRIES) {
                entries[effectiveSlot][head[effectiveSlot]] = entry;
                head[effectiveSlot] = (head[effectiveSlot] + 1) % MAX_ENTRIES;
            } else {
                // Not full yet: the entry goes just after the newest, which sits n-1 steps after
                // head.
                entries[effectiveSlot][(head[effectiveSlot] + n) % MAX_ENTRIES] = entry;
                size[effectiveSlot] = n + 1;
            }
        }
    }

    /** 슬롯 링 비움. 범위 이탈 슬롯은 무시한다. */
    public void reset(int slot) {
        if (slot < 1 || slot >= entries.length) {
            return;
        }
        synchronized (lock) {
            // Nulling the slots drops references to old strings; resetting head and size makes
            // recent return an empty string.
            Arrays.fill(entries[slot], null);
            head[slot] = 0;
            size[slot] = 0;
        }
    }
}
