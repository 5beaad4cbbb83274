/*
 * A null map, a missing key or a null value gives the default. Strings go through String.valueOf.
 * Ints come from a Number via intValue, or from trimmed text via BigDecimal.
 */
package io.dcloud.uniplugin.util;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Reads the values of the maps that the page hands in.
 */
public class DataUtil {

    public static String getStringValue(Map<String, Object> data, String key) {
        return getStringValue(data, key, null);
    }

    public static String getStringValue(Map<String, Object> data, String key, String def) {
        Object value = data == null ? null : data.get(key);
        return value == null ? def : String.valueOf(value);
    }

    public static int getIntValue(Map<String, Object> data, String key, int def) {
        Object value = data == null ? null : data.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Decimal text is truncated, so " 12.7 " gives 12, while "abc" gives def.
                return new BigDecimal(((String) value).trim()).intValue();
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
}
