/*
 * Holds a fixed pair of loggers supplied at construction and hands them out unchanged through the
 * interface getters.
 */
package com.ericsson.epgmgr.plugin;

import com.ericsson.cms.epgmgmt.utility.misc.SimpleLogger;

public class PluginSimpleLogger implements IEPGPluginSimpleLogger {

    private final SimpleLogger processLog;
    private final SimpleLogger errorLog;

    /**
     * Both references are stored as passed, and the fields are final, so every getter call returns
     * that same instance.
     */
    public PluginSimpleLogger(SimpleLogger processLog, SimpleLogger errorLog) {
        this.processLog = processLog;
        this.errorLog = errorLog;
    }

    @Override
    public SimpleLogger processLog() {
        return this.processLog;
    }

    @Override
    public SimpleLogger errorLog() {
        return this.errorLog;
    }
}
