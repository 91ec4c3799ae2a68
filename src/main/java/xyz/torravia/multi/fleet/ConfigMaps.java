/*
 * Validates, copies and compares the key/value maps that back a ConfigProfile: copy rejects bad
 * keys and unsupported values, and sameMap compares two such maps, checking arrays by content.
 */
package xyz.torravia.multi.fleet;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class ConfigMaps {

    private ConfigMaps() {
    }

    public static Map<String, Object> copy(Map<String, ?> values) {
        if (values == null || values.isEmpty()) {
            return Collections.emptyMap();
        }
        // Twice the entry count keeps the map from resizing under the default 0.75 load factor; 10
        // entries give a table of 32 with threshold 24.
        Map<String, Object> copy = new LinkedHashMap<String, Object>(values.size() * 2);
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            String key = requireKey(entry.getKey());
            // Null values throw here, so maps built by copy never hold null.
            copy.put(key, copyValue(entry.getKey(), entry.getValue()));
        }
        return Collections.unmodifiableMap(copy);
    }

    public static boolean sameMap(Map<String, Object> left, Map<String, Object> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (Map.Entry<String, Object> entry : left.entrySet()) {
            Object other = right.get(entry.getKey());
            // A null from right means the key is missing, which counts as unequal.
            if (other == null || !sameValue(entry.getValue(), other)) {
                return false;
            }
        }
        return true;
    }

    public static Object copyValue(String key, Object value) {
        if (value instanceof int[]) {
            // Arrays are cloned so later changes to the caller's array do not reach the copy.
            return ((int[]) value).clone();
        }
        if (value instanceof Boolean || value instanceof Integer || value instanceof String) {
            return value;
        }
        // Other types, such as Long or a List, and null are rejected rather than stored.
        throw new IllegalArgumentException("unsupported value type for " + key + ": "
                + (value == null ? "null" : value.getClass().getName()));
    }

    public static String requireKey(String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("config key must be non-empty");
        }
        if (ConfigMaps.secretLike(key)) {
            throw new IllegalArgumentException("config key looks like a secret and never belongs in the fleet config: " + key);
        }
        return key;
    }

    public static boolean sameValue(Object left, Object right) {
        if (left instanceof int[] && right instanceof int[]) {
            return Arrays.equals((int[]) left, (int[]) right);
        }
        // A null left never matches, even against a null right.
        return left != null && left.equals(right);
    }

    /**
     * Matching is by substring after lowercasing with Locale.ROOT, so deviceKey or MY_SECRET_X is
     * caught.
     */
    public static boolean secretLike(String key) {
        String lower = key.toLowerCase(Locale.ROOT);
        return lower.contains("password")
                || lower.contains("accesstoken")
                || lower.contains("devicetoken")
                || lower.contains("devicekey")
                || lower.contains("secret")
                || lower.contains("privatekey")
                || lower.contains("credential");
    }
}
