package kd.bos.util;

/**
 * Stand-in for the host's string checks.
 */
public final class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
