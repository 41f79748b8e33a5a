package kd.bos.logging;

import org.slf4j.Logger;

/**
 * Stand-in for the host's API: a log, handed on to slf4j.
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String format, Object arg) {
        logger.info(format, arg);
    }

    public void error(String message, Throwable e) {
        logger.error(message, e);
    }
}
