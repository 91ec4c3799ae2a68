/*
 * Builds one flat JSON object as text in a single buffer. The constructor opens the brace, each
 * typed setter writes a comma when needed plus a quoted key and its value, and end() closes the
 * brace and returns the line. Callers chain setters and call end() last. Fields appear in call
 * order, and duplicate keys are written as given. Only object() nests, one level deep, and its
 * values are scalars.
 */
package xyz.torravia.multi.telemetry;

import java.util.Map;

/**
 * Minimal deterministic JSON-lines encoder for local telemetry files.
 * It is not a general JSON implementation and intentionally supports only the
 * typed fields used by the product.
 */
public final class JsonLines {

    /**
     * Holds the object text as it grows; 256 is only the starting capacity.
     */
    private final StringBuilder out = new StringBuilder(256);

    /**
     * True until the first key is written, so key() puts a comma before every key except the
     * first.
     */
    private boolean first = true;

    public JsonLines() {
        out.append('{');
    }

    public JsonLines bool(String key, boolean value) {
        key(key); out.append(value); return this;
    }

    /**
     * Integral boxed types print as whole numbers. Other Number types, such as Float, print
     * through their double value, and NaN or infinities become null because JSON has no literal
     * for them. Anything else is quoted from its String.valueOf text.
     */
    private static void appendScalar(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Boolean) {
            sb.append(((Boolean) value).booleanValue());
        } else if (value instanceof Integer || value instanceof Long
                || value instanceof Short || value instanceof Byte) {
            sb.append(((Number) value).longValue());
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isFinite(d)) {
                sb.append(d);
            } else {
                sb.append("null");
            }
        } else {
            quote(sb, String.valueOf(value));
        }
    }

    public JsonLines doubleNumber(String key, double value) {
        key(key);
        if (Double.isFinite(value)) {
            out.append(value);
        } else {
            out.append("null");
        }
        return this;
    }

    public String end() {
        out.append('}');
        return out.toString();
    }

    private void key(String key) {
        if (!first) {
            out.append(',');
        }

        first = false;
        quote(out, key);
        out.append(':');
    }

    public JsonLines number(String key, long value) {
        key(key); out.append(value); return this;
    }

    public JsonLines object(String key, Map<String, Object> values) {
        key(key);
        if (values == null || values.isEmpty()) {
            out.append("{}");
            return this;
        }

        out.append('{');

        // Entries with a null key are skipped.
        boolean firstValue = true;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }

            // firstValue turns false only after an entry is written, so a skipped null-key entry
            // never leaves a stray comma, and a map holding only null keys still yields {}.
            if (!firstValue) {
                out.append(',');
            }

            quote(out, entry.getKey());
            out.append(':');
            appendScalar(out, entry.getValue());
            firstValue = false;
        }

        out.append('}');
        return this;
    }

    public static void quote(StringBuilder sb, String value) {
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\u2028':
                case '\u2029':
                    sb.append(String.format("\\u%04x", (int)c)); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int)c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        sb.append('"');
    }

    public JsonLines string(String key, String value) {
        key(key);

        if (value == null) {
            out.append("null");
        } else {
            quote(out, value);
        }

        return this;
    }
}
