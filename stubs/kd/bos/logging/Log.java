package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the host's log, over java.util.logging.
 */
public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void error(Throwable error) {
        logger.log(Level.SEVERE, error.getMessage(), error);
    }
}
