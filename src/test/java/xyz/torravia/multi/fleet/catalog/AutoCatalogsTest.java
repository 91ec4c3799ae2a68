/*
 * Pins AutoCatalogs' search and label helpers against the catalog files it ships with. Searches
 * match Vietnamese text regardless of accents and case, and also accept an "#id" or short-code
 * query. Each search takes a result limit. The label and summary formatters name catalog entries
 * and fall back to generic text for ids the catalog lacks.
 */
package xyz.torravia.multi.fleet.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AutoCatalogsTest {

    @Test
    public void searchIgnoresAccentsOverTheShippedFiles() {
        assertEquals(5, AutoCatalogs.items().size());
        assertEquals("Bình máu nhỏ", AutoCatalogs.searchItems("BINH MAU", 0).get(0).name);
        assertEquals(3, AutoCatalogs.searchItems("da cuong", 0).get(0).id);
        assertEquals(1, AutoCatalogs.searchItems("#4", 0).size());
        // A limit of 2 over the empty query cuts the five items down to two.
        assertEquals(2, AutoCatalogs.searchItems("", 2).size());
        List<AutoCatalogs.MobEntry> bosses = AutoCatalogs.searchMobs("", true, 0);
        assertEquals(1, bosses.size());
        assertEquals("Hổ vương", bosses.get(0).name);
        assertEquals(3, AutoCatalogs.searchMobs("dao tac", false, 0).get(0).id);
        assertEquals("Rừng Trúc", AutoCatalogs.searchMaps("k15", 0).get(0).name);
        assertTrue(AutoCatalogs.searchMaps("khong co", 0).isEmpty());
        // normalizeVi trims, lowercases and strips diacritics, including the stroked Đ, so " Đồ
        // Sát" becomes "do sat".
        assertEquals("do sat", AutoCatalogs.normalizeVi(" Đồ Sát"));
    }

    @Test
    public void labelsNameCatalogEntriesAndFallBackForUnknownIds() {
        // An anchor "map:zone" gets the map's name and its zone. An unknown map id such as 77
        // falls back to "Map #77". Text without a leading map id comes back trimmed, and blank
        // text reads as unset.
        assertEquals("Rừng Trúc (#1) · K3", AutoCatalogs.formatAnchorLabel("1:3"));
        assertEquals("Map #77 (#77)", AutoCatalogs.formatAnchorLabel("77:x"));
        assertEquals("abc", AutoCatalogs.formatAnchorLabel(" abc "));
        assertEquals("Chưa đặt", AutoCatalogs.formatAnchorLabel(" "));
        assertEquals("#2 · Hổ vương", AutoCatalogs.formatTargetMobLabel(2));
        assertEquals("Quái #99", AutoCatalogs.formatTargetMobLabel(99));
        // Any negative target id collapses to the all-mobs label, shown with -1.
        assertEquals("Tất cả quái (-1)", AutoCatalogs.formatTargetMobLabel(-5));
        // The summary counts distinct ids, so "1,42,1,5" gives 3. It names at most two of them,
        // leaving an id missing from the catalog as bare "#42", and counts the rest as "+1".
        assertEquals("3 mục (#1 Bình máu nhỏ, #42, +1)", AutoCatalogs.formatItemListSummary("1,42,1,5"));
        assertEquals("0 vật phẩm", AutoCatalogs.formatItemListSummary(null));
        // parseCsvIds drops blanks, non-numbers and repeats, keeping first-seen order.
        assertEquals(Arrays.asList(3, 5), AutoCatalogs.parseCsvIds("3, 5,,3,x"));
        assertEquals("3,5", AutoCatalogs.joinCsvIds(Arrays.asList(3, 5)));
        assertEquals("Map #2 · 10 khu", AutoCatalogs.map(2).metaLabel());
        assertNull(AutoCatalogs.item(-1));
    }
}
