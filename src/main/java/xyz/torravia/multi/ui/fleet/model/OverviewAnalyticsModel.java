/*
 * Immutable snapshot of fleet analytics for the overview screen: counts, preformatted texts,
 * fleet-wide and per-pool curves for three metrics, pool share percentages and quota bars. The
 * constructor clamps counts to zero or more, rejects null texts, normalizes curves and maps so
 * none is null, and then builds the combined display lines from the stored values. Readers choose
 * a curve by metric key, where "exp" and "loot" match case-insensitively and anything else means
 * yen. The lookup methods return ZERO_CURVE, 0 or a fallback legend instead of null. EMPTY
 * supplies a complete zero state.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import xyz.torravia.ui.first.view.ImmutableLists;

public final class OverviewAnalyticsModel {

    // Shared all-zero curve with 12 samples, used when no data is available.
    private static final List<Integer> ZERO_CURVE =
            Collections.unmodifiableList(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

    /**
     * Zero state built through the normal constructor, so its derived texts exist, for example
     * onlineRatioText "0 / 0". Its empty share map leaves poolShareLegendText empty, so
     * shareLegendFor falls back to each pool's defaultShareLegendText.
     */
    public static final OverviewAnalyticsModel EMPTY = new OverviewAnalyticsModel(
            0, 0, 0, 0, 0, 0,
            "+0/h", "0 Yên", "+0/h", "—", "+0/h", "0 đồ/h", "0 viên", "0 lượt", "0 món",
            "0/0", "0/0", 0, 0,
            ZERO_CURVE, ZERO_CURVE, ZERO_CURVE,
            java.util.Collections.<String, List<Integer>>emptyMap(),
            java.util.Collections.<String, List<Integer>>emptyMap(),
            java.util.Collections.<String, List<Integer>>emptyMap(),
            java.util.Collections.<String, Integer>emptyMap(),
            Arrays.asList(
                    new OverviewQuotaBar("hunt", "Săn Quái (Up Yên / Đồ)", "0/0 acc", 0, FleetTone.OK),
                    new OverviewQuotaBar("daily", "NV Hằng Ngày (Naga)", "0/0 NV", 0, FleetTone.WARN),
                    new OverviewQuotaBar("cave", "Hang Động & Tà Thú", "0/0 lượt", 0, FleetTone.INFO),
                    new OverviewQuotaBar("mq", "Auto Chính Tuyến 1–20", "0 acc", 0, FleetTone.WARN)
            ));

    public final int onlineCount;
    public final int totalAccounts;
    public final int huntingCount;
    public final int mainQuestCount;
    public final int dailyCaveCount;
    public final int warningCount;
    public final String totalYenPerHourText;
    public final String sessionTotalYenText;
    public final String avgYenPerAccText;
    public final String topPoolText;
    public final String totalExpPerHourText;
    public final String totalLootPerHourText;
    public final String stoneDropsText;
    public final String yenDropsText;
    public final String equipDropsText;
    public final String dailyQuestProgressText;
    public final String caveProgressText;
    public final int bagWarnCount;
    public final int noFoodCount;
    /**
     * Never null: a null or empty input curve is replaced by ZERO_CURVE in copyCurve.
     */
    public final List<Integer> yenFleetCurve;
    public final List<Integer> expFleetCurve;
    public final List<Integer> lootFleetCurve;
    /**
     * Keyed by pool id in the caller's iteration order; each value has passed through copyCurve,
     * so an empty pool curve is kept as ZERO_CURVE rather than dropped.
     */
    public final Map<String, List<Integer>> poolYenCurves;
    public final Map<String, List<Integer>> poolExpCurves;
    public final Map<String, List<Integer>> poolLootCurves;
    /**
     * Values may still be null here because the copy keeps them; sharePercentFor and
     * buildPoolShareLegend both read a null value as 0.
     */
    public final Map<String, Integer> poolSharePercent;
    public final List<OverviewQuotaBar> quotaBars;

    // Derived display strings, built once in the constructor.
    public final String onlineRatioText;
    public final String onlineSubText;
    public final String avgYenLineText;
    public final String topPoolLineText;
    public final String lootAndStoneLineText;
    public final String dropsLineText;
    public final String dailyQuestKpiText;
    public final String caveKpiText;
    public final String bagAndFoodLineText;
    public final Map<String, String> poolShareLegendText;

    public OverviewAnalyticsModel(int onlineCount,
                                  int totalAccounts,
                                  int huntingCount,
                                  int mainQuestCount,
                                  int dailyCaveCount,
                                  int warningCount,
                                  String totalYenPerHourText,
                                  String sessionTotalYenText,
                                  String avgYenPerAccText,
                                  String topPoolText,
                                  String totalExpPerHourText,
                                  String totalLootPerHourText,
                                  String stoneDropsText,
                                  String yenDropsText,
                                  String equipDropsText,
                                  String dailyQuestProgressText,
                                  String caveProgressText,
                                  int bagWarnCount,
                                  int noFoodCount,
                                  List<Integer> yenFleetCurve,
                                  List<Integer> expFleetCurve,
                                  List<Integer> lootFleetCurve,
                                  Map<String, List<Integer>> poolYenCurves,
                                  Map<String, List<Integer>> poolExpCurves,
                                  Map<String, List<Integer>> poolLootCurves,
                                  Map<String, Integer> poolSharePercent,
                                  List<OverviewQuotaBar> quotaBars) {
        // Negative counts clamp to 0, so -3 is stored as 0, and the derived texts below read these
        // clamped fields, not the raw arguments.
        this.onlineCount = Math.max(0, onlineCount);
        this.totalAccounts = Math.max(0, totalAccounts);
        this.huntingCount = Math.max(0, huntingCount);
        this.mainQuestCount = Math.max(0, mainQuestCount);
        this.dailyCaveCount = Math.max(0, dailyCaveCount);
        this.warningCount = Math.max(0, warningCount);
        this.totalYenPerHourText = Objects.requireNonNull(totalYenPerHourText, "totalYenPerHourText");
        this.sessionTotalYenText = Objects.requireNonNull(sessionTotalYenText, "sessionTotalYenText");
        this.avgYenPerAccText = Objects.requireNonNull(avgYenPerAccText, "avgYenPerAccText");
        this.topPoolText = Objects.requireNonNull(topPoolText, "topPoolText");
        this.totalExpPerHourText = Objects.requireNonNull(totalExpPerHourText, "totalExpPerHourText");
        this.totalLootPerHourText = Objects.requireNonNull(totalLootPerHourText, "totalLootPerHourText");
        this.stoneDropsText = Objects.requireNonNull(stoneDropsText, "stoneDropsText");
        this.yenDropsText = Objects.requireNonNull(yenDropsText, "yenDropsText");
        this.equipDropsText = Objects.requireNonNull(equipDropsText, "equipDropsText");
        this.dailyQuestProgressText = Objects.requireNonNull(dailyQuestProgressText, "dailyQuestProgressText");
        this.caveProgressText = Objects.requireNonNull(caveProgressText, "caveProgressText");
        this.bagWarnCount = Math.max(0, bagWarnCount);
        this.noFoodCount = Math.max(0, noFoodCount);
        this.yenFleetCurve = copyCurve(yenFleetCurve);
        this.expFleetCurve = copyCurve(expFleetCurve);
        this.lootFleetCurve = copyCurve(lootFleetCurve);
        this.poolYenCurves = copyCurveMap(poolYenCurves);
        this.poolExpCurves = copyCurveMap(poolExpCurves);
        this.poolLootCurves = copyCurveMap(poolLootCurves);
        // A null or empty map becomes the shared empty map. Otherwise a LinkedHashMap copy keeps
        // the caller's order, and later changes to the caller's map do not show here.
        this.poolSharePercent = poolSharePercent == null || poolSharePercent.isEmpty()
                ? java.util.Collections.<String, Integer>emptyMap()
                : java.util.Collections.unmodifiableMap(
                new LinkedHashMap<String, Integer>(poolSharePercent));
        // Unlike the text fields, a null quota list is tolerated and becomes an empty list.
        this.quotaBars = quotaBars == null || quotaBars.isEmpty()
                ? java.util.Collections.<OverviewQuotaBar>emptyList()
                : ImmutableLists.copyOf(quotaBars);

        // These lines must come after the field assignments because they read the clamped and
        // checked values. Example: online 5 and total 8 give "5 / 8"; hunting 3, MQ 1 and warnings
        // 0 give "Săn:3 · MQ:1 · Lỗi:0".
        this.onlineRatioText = this.onlineCount + " / " + this.totalAccounts;
        this.onlineSubText = "Săn:" + this.huntingCount + " · MQ:" + this.mainQuestCount
                + " · Lỗi:" + this.warningCount;
        this.avgYenLineText = "TB: " + this.avgYenPerAccText;
        this.topPoolLineText = "Top: " + this.topPoolText;
        this.lootAndStoneLineText = this.totalLootPerHourText + " · " + this.stoneDropsText;
        this.dropsLineText = this.yenDropsText + " · " + this.equipDropsText;
        this.dailyQuestKpiText = "NV " + this.dailyQuestProgressText;
        this.caveKpiText = "HĐ & Tà Thú: " + this.caveProgressText;
        // Example: bagWarnCount 2 and noFoodCount 0 give "Túi đầy: 2 · Thiếu TA: 0".
        this.bagAndFoodLineText = "Túi đầy: " + this.bagWarnCount + " · Thiếu TA: " + this.noFoodCount;
        // Built from the stored copy, so the legend keys and order match poolSharePercent exactly.
        this.poolShareLegendText = this.poolSharePercent.isEmpty()
                ? java.util.Collections.<String, String>emptyMap()
                : buildPoolShareLegend(this.poolSharePercent);
    }

    /**
     * A null or empty list returns the shared ZERO_CURVE. Any other list goes to
     * ImmutableLists.copyOf, and this method neither pads nor trims it to 12 samples.
     */
    private static List<Integer> copyCurve(List<Integer> src) {
        if (src == null || src.isEmpty()) return ZERO_CURVE;
        return ImmutableLists.copyOf(src);
    }

    /**
     * Keeps every key in source order, including keys whose curve is null or empty; those map to
     * ZERO_CURVE. The result is unmodifiable.
     */
    private static Map<String, List<Integer>> copyCurveMap(Map<String, List<Integer>> src) {
        if (src == null || src.isEmpty()) return java.util.Collections.emptyMap();
        Map<String, List<Integer>> out = new LinkedHashMap<String, List<Integer>>();
        for (Map.Entry<String, List<Integer>> e : src.entrySet()) {
            out.put(e.getKey(), copyCurve(e.getValue()));
        }
        return java.util.Collections.unmodifiableMap(out);
    }

    /**
     * The metric match ignores case, so "EXP" selects the exp curve, and null or unknown keys fall
     * to yen. The result is never null because all three curve fields are normalized.
     */
    public List<Integer> fleetCurveFor(String metricKey) {
        if ("exp".equalsIgnoreCase(metricKey)) return expFleetCurve;
        if ("loot".equalsIgnoreCase(metricKey)) return lootFleetCurve;
        return yenFleetCurve;
    }

    /**
     * A null pool id or an id missing from the chosen map gives ZERO_CURVE. The metric key ignores
     * case, but the pool id lookup is case-sensitive.
     */
    public List<Integer> poolCurveFor(String metricKey, String poolId) {
        if (poolId == null) return ZERO_CURVE;
        Map<String, List<Integer>> map = "exp".equalsIgnoreCase(metricKey) ? poolExpCurves
                : "loot".equalsIgnoreCase(metricKey) ? poolLootCurves
                : poolYenCurves;
        List<Integer> curve = map.get(poolId);
        return curve != null ? curve : ZERO_CURVE;
    }

    /**
     * A null pool gives "". Otherwise the legend built from analytics wins, and the pool's
     * defaultShareLegendText is used when no share was supplied for that pool id.
     */
    public String shareLegendFor(PoolCard pool) {
        if (pool == null) return "";
        String fromAnalytics = poolShareLegendText.get(pool.id);
        return fromAnalytics != null ? fromAnalytics : pool.defaultShareLegendText;
    }

    /**
     * A null id, a missing id or a null stored value all give 0.
     */
    public int sharePercentFor(String poolId) {
        if (poolId == null) return 0;
        Integer pct = poolSharePercent.get(poolId);
        return pct != null ? pct : 0;
    }

    /**
     * Each entry becomes the upper-cased pool id plus its percentage, e.g. "p2" with 35 gives "P2
     * (35% tổng đội)". A null value prints 0%, and a null key is labelled "P1" but stays keyed by
     * null.
     */
    private static Map<String, String> buildPoolShareLegend(Map<String, Integer> shares) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Integer> e : shares.entrySet()) {
            String poolId = e.getKey();
            int pct = e.getValue() != null ? e.getValue() : 0;
            String label = poolId != null ? poolId.toUpperCase() : "P1";
            out.put(poolId, label + " (" + pct + "% tổng đội)");
        }
        return java.util.Collections.unmodifiableMap(out);
    }
}
