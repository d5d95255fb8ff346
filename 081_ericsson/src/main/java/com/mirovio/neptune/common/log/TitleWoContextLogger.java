/*
 * Decorates another log4j Logger. Each overridden trace-to-fatal and log method goes through
 * write, which checks the wrapped logger's level and prefixes the message with the current
 * thread's title and work-order context when that context is not empty. It then logs through the
 * wrapped logger with this class's name as the caller boundary. Level queries and setLevel are
 * forwarded as well, so level state lives in the wrapped logger. The superclass is built with the
 * same name, but the overridden methods use neither its level nor its appenders.
 */
package com.mirovio.neptune.common.log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

import com.mirovio.neptune.common.http.TitleWorkOrderContext;
import com.mirovio.neptune.common.http.TitleWorkOrderContextHolder;

/**
 * A log4j Logger wrapping another one: each message is written through the wrapped logger (its
 * level, appenders and name) with the title and work order ids of the current thread's
 * TitleWorkOrderContext put in front, so the lines of one title's work can be followed.
 */
public class TitleWoContextLogger extends Logger {

    /**
     * Passed as the fully qualified caller class so that log4j skips this wrapper's own frames
     * when it works out where a call was made.
     */
    private static final String FQCN = TitleWoContextLogger.class.getName();

    private final Logger logger;

    public TitleWoContextLogger(Logger logger) {
        super(logger.getName());
        this.logger = logger;
    }

    /** The message with the context ids in front, or as it is when the thread has none. */
    private static Object withContext(Object message) {
        TitleWorkOrderContext context = TitleWorkOrderContextHolder.getTitleWorkOrderContext();
        // With no context, the message object is passed on unchanged and keeps its type for
        // renderers. Otherwise it becomes a String of the form "[ctx] msg", where ctx is the
        // context's toString.
        if (context.isEmpty()) {
            return message;
        }
        return "[" + context + "] " + message;
    }

    private void write(Priority level, Object message, Throwable t) {
        // The level check comes first, so the context lookup and the string concatenation are
        // skipped for disabled levels.
        if (logger.isEnabledFor(level)) {
            logger.log(FQCN, level, withContext(message), t);
        }
    }

    @Override
    public void trace(Object message) {
        write(Level.TRACE, message, null);
    }

    @Override
    public void trace(Object message, Throwable t) {
        write(Level.TRACE, message, t);
    }

    @Override
    public void debug(Object message) {
        write(Level.DEBUG, message, null);
    }

    @Override
    public void debug(Object message, Throwable t) {
        write(Level.DEBUG, message, t);
    }

    @Override
    public void info(Object message) {
        write(Level.INFO, message, null);
    }

    @Override
    public void info(Object message, Throwable t) {
        write(Level.INFO, message, t);
    }

    @Override
    public void warn(Object message) {
        write(Level.WARN, message, null);
    }

    @Override
    public void warn(Object message, Throwable t) {
        write(Level.WARN, message, t);
    }

    @Override
    public void error(Object message) {
        write(Level.ERROR, message, null);
    }

    @Override
    public void error(Object message, Throwable t) {
        write(Level.ERROR, message, t);
    }

    @Override
    public void fatal(Object message) {
        write(Level.FATAL, message, null);
    }

    @Override
    public void fatal(Object message, Throwable t) {
        write(Level.FATAL, message, t);
    }

    @Override
    public void log(Priority priority, Object message) {
        write(priority, message, null);
    }

    @Override
    public void log(Priority priority, Object message, Throwable t) {
        write(priority, message, t);
    }

    /**
     * Answered by the wrapped logger, like setLevel below, so these checks agree with the check
     * that write makes.
     */
    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isEnabledFor(Priority level) {
        return logger.isEnabledFor(level);
    }

    @Override
    public Level getEffectiveLevel() {
        return logger.getEffectiveLevel();
    }

    @Override
    public void setLevel(Level level) {
        logger.setLevel(level);
    }
}
