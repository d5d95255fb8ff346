/*
 * A publisher plug-in for tests that builds its output from the memory export tables. The host
 * hands it data sources through addDataSource, and it keeps the one registered under
 * KEY_H2_DATASOURCE. toEPGFormat then reads EXP_STATION, EXP_PROGRAM and EXP_SCHEDULE in that
 * order, each sorted by id, and writes one line per row to the target path.
 * SelfDeliveringPublisher reuses this output and adds its own delivery.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.plugin.AbstractEPGPlugin;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Test data: an ETV publisher plug-in that writes the memory export tables (the rows the
 * export selected from the master tables) as a small guide file, a line per station, programme and
 * schedule.
 */
public class GuideFilePublisher extends AbstractEPGPlugin implements IEPGManagerPublisher {

    /**
     * Null until addDataSource receives the memory data source under KEY_H2_DATASOURCE.
     */
    private DataSource memoryDataSource;

    /**
     * Example: with one export station ST1 named Station One and no programme or schedule rows,
     * the file holds exactly "station ST1 Station One\n". With no export rows at all, an empty
     * file is written.
     */
    @Override
    public boolean toEPGFormat(String etvPath, String targetTPFullFilePath, List<PluginProperty> properties) throws EPGPluginException {
        JdbcTemplate memory = new JdbcTemplate(memoryDataSource);
        StringBuilder guide = new StringBuilder();
        // ORDER BY fixes the line order whatever the insert order, so tests can compare the exact
        // text.
        for (Map<String, Object> row : memory.queryForList("SELECT STATION_ID, STATION_NAME FROM EXP_STATION ORDER BY STATION_ID")) {
            guide.append("station ").append(row.get("STATION_ID")).append(' ').append(row.get("STATION_NAME")).append('\n');
        }
        for (Map<String, Object> row : memory.queryForList("SELECT PROGRAM_ID, TITLE FROM EXP_PROGRAM ORDER BY PROGRAM_ID")) {
            guide.append("program ").append(row.get("PROGRAM_ID")).append(' ').append(row.get("TITLE")).append('\n');
        }
        for (Map<String, Object> row : memory.queryForList(
                "SELECT SCHEDULE_ID, STATION_ID, PROGRAM_ID, END_TIME FROM EXP_SCHEDULE ORDER BY SCHEDULE_ID")) {
            // END_TIME is appended as its JDBC value's string form, so its text follows the
            // driver's type for that column.
            guide.append("schedule ").append(row.get("SCHEDULE_ID")).append(' ').append(row.get("STATION_ID")).append(' ')
                    .append(row.get("PROGRAM_ID")).append(" until ").append(row.get("END_TIME")).append('\n');
        }
        try {
            // Creates or replaces the target file in UTF-8; an IOException leaves the method as
            // EPGPluginException.
            FileUtils.writeStringToFile(new File(targetTPFullFilePath), guide.toString(), "UTF-8");
        } catch (IOException e) {
            throw new EPGPluginException(e);
        }
        return true;
    }

    @Override
    public void addDataSource(String beanName, DataSource ds) {
        // Data sources under other names are not kept; a later call with the same key replaces the
        // earlier one.
        if (KEY_H2_DATASOURCE.equals(beanName)) {
            memoryDataSource = ds;
        }
    }

    @Override
    public Map<String, Object> publishSettingAttribute() {
        return new HashMap<>();
    }

    @Override
    public void setExportTaskInfo(ExportTaskInfo exportTaskInfo) {
    }

    @Override
    public String getName() {
        return "guidefilepublisher";
    }

    @Override
    public String getFormat() {
        return "ETV";
    }

    @Override
    public String getVersion() {
        return "7.1";
    }

    @Override
    public List<PluginProperty> getProperties() {
        return new ArrayList<>();
    }

    @Override
    public boolean validateProperties(List<PluginProperty> properties) {
        return true;
    }

    @Override
    public Map<PluginAttribute, String> getAttributes() {
        Map<PluginAttribute, String> attributes = new HashMap<>();
        // The only attribute this plug-in reports.
        attributes.put(PluginAttribute.ETV_FORMAT, "ETV_18");
        return attributes;
    }

    @Override
    public void setActivityLogger(com.ericsson.cms.epgmgmt.log.IActivityLogger activityLogger) {
    }

    @Override
    public boolean isLicenseMandatory() {
        return false;
    }

    @Override
    public String getLicenseName() {
        return null;
    }

    @Override
    public void setJobId(String jobId) {
    }

    @Override
    public void cancel() {
    }

    @Override
    public Map<String, Object> getPluginStatus() {
        return new HashMap<>();
    }
}
