package kd.bos.dataentity.utils;

/**
 * Stand-in for the host's string checks.
 */
public final class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }
}
