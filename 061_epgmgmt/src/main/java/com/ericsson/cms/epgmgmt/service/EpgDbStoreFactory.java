/*
 * Holds the two data sources and the script runner set through its setters, and builds a new
 * EpgDbStore from them on each create call; any value not set is passed as null.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.utility.db.ScriptRunner;

import javax.sql.DataSource;

public class EpgDbStoreFactory {
    private DataSource h2DataSource;
    private DataSource oracleDataSource;
    private ScriptRunner scriptRunner;

    /**
     * Each call returns a separate store, but the table-created and staging-loaded flags are
     * static in EpgDbStore, so every store shares them.
     */
    public EpgDbStore create() {
        return new EpgDbStore(oracleDataSource, h2DataSource, scriptRunner);
    }

    public DataSource getH2DataSource() {
        return h2DataSource;
    }

    public void setH2DataSource(DataSource h2DataSource) {
        this.h2DataSource = h2DataSource;
    }

    public DataSource getOracleDataSource() {
        return oracleDataSource;
    }

    public void setOracleDataSource(DataSource oracleDataSource) {
        this.oracleDataSource = oracleDataSource;
    }

    public ScriptRunner getScriptRunner() {
        return scriptRunner;
    }

    public void setScriptRunner(ScriptRunner scriptRunner) {
        this.scriptRunner = scriptRunner;
    }
}
