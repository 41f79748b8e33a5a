package kd.bos.logging;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host's API: gives each class its log.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(LoggerFactory.getLogger(type));
    }
}
