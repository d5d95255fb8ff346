/*
 * A provider plug-in for tests that passes its first input file through as the ETV output and
 * fills the memory staging tables with one fixed station, programme and schedule. The host must
 * call setMemoryDBDataSource before toETVFormat, since the staging inserts run on that data
 * source. toETVFormat then sets staged, which isStageTableLoaded reports. What the plug-in
 * received and how many staging stations it sees are published as system properties for the test
 * to read. Apart from name, format and version, the other methods return empty maps or lists,
 * true, false or null, or do nothing.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.plugin.AbstractEPGPlugin;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IAutoIngestionFeature;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGTaskJobInfoManager;
import com.ericsson.epgmgr.plugin.PluginAnalyseDataResult;
import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.ShareMemoryDBFeature;
import com.ericsson.epgmgr.plugin.EndpointInfo;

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
 * Test data: an ETV provider plug-in (its provider files already are ETV) that shares the
 * memory database: it hands the downloaded file on as the ETV output, stages a station, a programme
 * and a schedule row (under the provider id the host passes in the properties) in the
 * memory staging tables and remembers what it was given.
 */
public class GuideFileProvider extends AbstractEPGPlugin implements IEPGManagerProvider, IAutoIngestionFeature, ShareMemoryDBFeature {

    /** System properties the plug-in reports in (it runs in its own class loader). */
    public static final String RECEIVED = "epg.test.provider.received";

    /**
     * Holds the STG_STATION row count after staging, as a string.
     */
    public static final String STAGED = "epg.test.provider.staged";

    /**
     * Set only through setMemoryDBDataSource; toETVFormat needs it before it stages rows.
     */
    private DataSource memoryDataSource;

    /**
     * False until a toETVFormat call gets through all its inserts; it is never reset, so the
     * instance reports loaded from then on.
     */
    private boolean staged;

    /**
     * Works in order: it records each file, copies the first to the target path, stages three
     * rows, records the station count, and only then sets staged.
     */
    @Override
    public boolean toETVFormat(List<File> epg, String targetTPFullFilePath, List<PluginProperty> properties) throws EPGPluginException {
        try {
            for (File file : epg) {
                // Each file overwrites the property, so after a call with several files it holds
                // only the last one, as name:content.
                System.setProperty(RECEIVED, file.getName() + ":" + FileUtils.readFileToString(file, "UTF-8"));
            }
            // Only the first file becomes the ETV output; an empty list makes get(0) throw before
            // anything is copied.
            FileUtils.copyFile(epg.get(0), new File(targetTPFullFilePath));
            // a station, a programme and its schedule per provider file into the shared memory
            // staging tables, under the provider id the host passes among the properties
            long providerId = 0;
            for (PluginProperty property : properties) {
                if ("PROVIDER_ID".equals(property.getName())) {
                    providerId = Long.parseLong(property.getConfiguredValue());
                }
            }
            // The first file's name is the FILENAME of all three staging rows.
            String file = epg.get(0).getName();
            JdbcTemplate memory = new JdbcTemplate(memoryDataSource);
            memory.update("INSERT INTO STG_STATION (PROVIDER_ID, STATION_ID, FILENAME, STATION_NAME, CALL_SIGN, AFFILIATION)"
                    + " VALUES (?, ?, ?, ?, ?, ?)", providerId, "ST1", file, "Station One", "ONE", "none");
            memory.update("INSERT INTO STG_PROGRAM (PROVIDER_ID, PROGRAM_ID, FILENAME, TITLE) VALUES (?, ?, ?, ?)", providerId,
                    "PR1", file, "Evening News");
            // The schedule row joins station ST1 and programme PR1 under the same provider and
            // file name.
            memory.update("INSERT INTO STG_SCHEDULE (PROVIDER_ID, SCHEDULE_ID, FILENAME, STATION_ID, PROGRAM_ID, START_TIME, DURATION,"
                    + " SCHEDULE_LANGUAGE, CC) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", providerId, "SC1", file, "ST1", "PR1",
                    java.sql.Timestamp.valueOf("2026-12-20 18:00:00"), 1800L, "en", "N");
            // Counts every STG_STATION row, not only this provider's, so rows already in the
            // shared memory database raise the number.
            System.setProperty(STAGED, String.valueOf(memory.queryForObject("SELECT COUNT(*) FROM STG_STATION", Integer.class)));
            // Reached only after all inserts; a database error escapes unchecked and leaves staged
            // false.
            staged = true;
            return true;
        } catch (IOException e) {
            throw new EPGPluginException(e);
        }
    }

    @Override
    public void setMemoryDBDataSource(DataSource memoryDataSource) {
        this.memoryDataSource = memoryDataSource;
    }

    @Override
    public boolean isStageTableLoaded() {
        return staged;
    }

    @Override
    public String getName() {
        return "guidefileprovider";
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
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> fileNameAttribute() {
        return new HashMap<>();
    }

    @Override
    public PluginAnalyseDataResult analyseMissingData(IEPGTaskJobInfoManager manager, List<PluginProperty> properties,
            EndpointInfo endpointInfo) {
        return null;
    }

    @Override
    public Map<String, Object> getPluginContext() {
        return new HashMap<>();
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
    public void addDataSource(String beanName, DataSource ds) {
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
