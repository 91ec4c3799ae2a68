package xyz.torravia.multi.ui;

/**
 * Precomputed glyph set: Latin-1 accented block + the Vietnamese BMP extras.
 */
public final class VietnameseText {

    private VietnameseText() {
    }

    /**
     * Built once at class load: 64 Latin-1 chars, including × and ÷, then 12 extras, then 90 from
     * the Vietnamese block, for 166 in total.
     */
    public static final String LETTERS = build();

    private static String build() {
        StringBuilder s = new StringBuilder();
        add(s, 0x00C0, 0x00FF); // À … ÿ
        s.append('Ă').append('ă').append('Đ').append('đ').append('Ĩ').append('ĩ').append('Ũ').append('ũ')
         .append('Ơ').append('ơ').append('Ư').append('ư');
        add(s, 0x1EA0, 0x1EF9); // Ạ ạ Ả ả Ấ ấ … ỹ
        return s.toString();
    }

    /**
     * Both bounds are inclusive.
     */
    private static void add(StringBuilder sb, int from, int to) {
        for (int c = from; c <= to; c++) sb.append((char) c);
    }
}
