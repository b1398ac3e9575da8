package kd.bos.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the host's log factory.
 */
public final class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(Logger.getLogger(type.getName()));
    }
}
