/*
 * Extends GEResult with a producer name and the timing and counting used for log lines.
 * setTotalCount starts a stopwatch and reads a total row count with the given SQL, logProgress
 * writes debug lines of processed records against that total, and logResult stops the watch and
 * writes a summary to the application log. setTotalCount must therefore run once before logResult,
 * because a commons-lang StopWatch cannot be stopped unless it was started. Failures go through
 * handleException, which logs, marks the result invalid and rethrows.
 */
package com.ericsson.cms.epgmgmt.export.worker.future;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.utility.db.ResourceUtils;
import com.sysavio.neptune.util.InjectionUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang.time.StopWatch;

/**
 * Result of a producer, with counting and timing used for logging.
 */
public class GEProducer extends GEResult {
    
    /**
     * Name of the producer. This is used for logging. 
     */
    private String producerName;
    /**
     * Looked up by JNDI name each time an instance is constructed.
     */
    private IAlarmActivityLogManager applicationLogger = InjectionUtil.injectInstance(
            "cms/AlarmActivityLogManager/local", IAlarmActivityLogManager.class);
    // total count of filter records in execution
    private long totalCount = 0; // used for logging
    private StopWatch stopWatch; // used for logging

    public GEProducer() {
        super();
        this.stopWatch = new StopWatch();
    }
    
    public GEProducer(boolean result) {
        super(result);
        this.stopWatch = new StopWatch();
    }

    public GEProducer(String producerName, boolean result) {
        super(result);
        this.stopWatch = new StopWatch();
        this.producerName = producerName;
    }

    public String getProducerName() {
        return producerName;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    public void handleException(Exception ex) {
        super.handleException(ex, "Producer", this.producerName);
    }
    
    public void setTotalCount(final DataSource datasource, final String getCountSql) throws SQLException {
        // Timing starts here, so a second call on the same instance fails because the StopWatch is
        // already running.
        stopWatch.start();
        PreparedStatement pStatement = null;
        ResultSet rs = null;
        Connection connection = null;
        try {
            connection = datasource.getConnection();
            pStatement = connection.prepareStatement(getCountSql);
            rs = pStatement.executeQuery();
            // Only the first column of the first row is read; with no row, totalCount stays 0.
            if (rs.next()) {
                totalCount = rs.getLong(1);
            } 
        } finally {
            // Statement, result set and connection are closed even when the query throws.
            ResourceUtils.closeResource(pStatement, rs);
            ResourceUtils.closeResource(connection);
        }
    }

    public void logResult(long count) {
        PluginLogSeverity logSeverity;
        String title;
        // A zero count is logged as a warning titled "No". For example, producer "Channels" with
        // count 0 after 2500 ms gives "No Channels filtered out ... in 2 seconds", since the
        // division truncates.
        if (count == 0) {
            logSeverity = PluginLogSeverity.WARNING;
            title = "No";
        } else {
            logSeverity = PluginLogSeverity.INFORMATION;
            title = "All";
        }
        stopWatch.stop();
        String msg = String.format(
                "%s %s filtered out of published data for publisher in %d seconds", title, producerName,
                stopWatch.getTime() / 1000);
        applicationLogger.log(logSeverity, PluginLogComponent.EXPORT_TO_XML, msg);
    }
    
    public void logProgress(final long count) {
        logger.debug(String.format("Processed %d %s records out of total %d.", count, producerName, totalCount));
    }
}
