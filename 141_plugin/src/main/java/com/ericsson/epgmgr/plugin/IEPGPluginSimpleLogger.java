/*
 * Exposes two loggers: one for process output, one for errors.
 */
package com.ericsson.epgmgr.plugin;

import com.ericsson.cms.epgmgmt.utility.misc.SimpleLogger;

public interface IEPGPluginSimpleLogger {

    public SimpleLogger processLog();

    public SimpleLogger errorLog();

}
