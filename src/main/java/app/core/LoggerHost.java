/*
 * Wraps one Logger fixed at construction; the static getLogger reads it back from a given host.
 */
package app.core;

import java.util.List;

/**
 * 持有日志器
 */
final class LoggerHost {
    private final Logger logger;

    LoggerHost(Logger logger) {
        this.logger = logger;
    }

    static Logger getLogger(LoggerHost host) {
        return host.logger;
    }

    /**
     * 日志器
     */
    interface Logger {
        void log(int level, String message, List extras, boolean immediate, boolean secure);
    }
}
