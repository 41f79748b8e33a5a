package kd.bos.dataentity.utils;

import java.util.Objects;

/**
 * Stand-in for the host's API: string helpers.
 */
public class StringUtils {
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }
}
