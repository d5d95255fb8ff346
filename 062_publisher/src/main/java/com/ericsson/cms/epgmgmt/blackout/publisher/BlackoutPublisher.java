/*
 * Reads the blackout schedules of one receiver provider from the Postgres data source. It groups
 * them by media id through a configured media-to-channel mapping and pushes one media document per
 * media id to Prisma with HTTP PUT. toEPGFormat drives the run and reads the provider id from the
 * export task info, so setExportTaskInfo must be called first. Data sources arrive through
 * addDataSource, or a JDBC template can be injected. Progress goes through setProgress, which also
 * checks the volatile cancel flag that cancel() sets, so a cancellation takes effect only at the
 * next progress point.
 */
package com.ericsson.cms.epgmgmt.blackout.publisher;

import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.SchedulePK;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.plugin.AbstractEPGPlugin;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IInsidePluginReceiver;
import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.enumeration.GraphicSupportEnum;
import com.ericsson.epgmgr.plugin.util.PluginPropertyUtil;
import com.google.common.collect.Maps;
import com.mirovio.neptune.common.http.exception.RequestException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.util.StopWatch;

public class BlackoutPublisher extends AbstractEPGPlugin implements IEPGManagerPublisher, IInsidePluginReceiver {

    private static final Logger logger = LoggerFactory.getLogger(BlackoutPublisher.class.getName());

    public static final String PROPERTY_ERR_SUFFIX = ".error";

    public static final String PRISMA_BASE_URL = "PRISMA_BASE_URL";

    public static final String PRISMA_INIT_FLAG = "PRISMA_INIT_FLAG";

    public static final String MEDIA_TO_CHANNEL_MAP_PATH = "MEDIA_TO_CHANNEL_MAP_PATH";

    public static final String MEDIA_TO_CHANNEL_MAP = "MEDIA_TO_CHANNEL_MAP";

    public static final String MEDIA_TO_CHANNEL_MAP_DELIMITER = ";";

    public static final String True = Boolean.TRUE.toString();

    public static final String False = Boolean.FALSE.toString();

    public static final String noBlackoutScheduleId = "noBlackout";

    /**
     * Returned as the same mutable instance from every getPluginStatus call.
     */
    private final Map<String, Object> status = Maps.newHashMap();
    /**
     * Filled by addDataSource under the names given by the host; only the entry named "dataSource"
     * is ever read.
     */
    private Map<String, DataSource> dataSources = new HashMap<>();

    /**
     * The 'Z' in the pattern is literal text, so the constructor sets UTC to make it true; a start
     * of 14:30 at UTC+2 is written as ...T12:30:00.000Z.
     */
    private final SimpleDateFormat Iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Volatile so that a cancel() from another thread is seen by the running toEPGFormat loop.
     */
    private volatile boolean isCanceled = false;
    private NamedParameterJdbcTemplate jdbcTemplate;
    /**
     * Dereferenced at the start of toEPGFormat; if it was never set, the resulting
     * NullPointerException is wrapped into an EPGPluginException by the catch-all.
     */
    private ExportTaskInfo info;

    public BlackoutPublisher() {
        //Iso8601 time needs to be in UTC and Z
        Iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public String getName() {
        return "blackout";
    }

    /**
     * Main entry: publishes the blackout schedules of the receiver provider to Prisma as media points.
     *
     * @param epgSourceFileName ignored
     * @param epgTargetFileName a placeholder target file is written here even though it is not really used
     */
    @Override
    public boolean toEPGFormat(String epgSourceFileName, String epgTargetFileName, List<PluginProperty> pluginProperties) throws EPGPluginException {
        try {
            // Cleared at the start so that a cancel from an earlier run does not abort this one.
            isCanceled = false;
            final String receiverProviderIdFromTask = info.getTriggerSetting().get("trigger.setting.provider.id");
            if(StringUtils.isBlank(receiverProviderIdFromTask)) {
                throw new EPGPluginException("Receiver provider id is not configured.");
            }
            // A non-numeric id throws NumberFormatException, which the final catch wraps into an
            // EPGPluginException.
            final long receiverProviderId = Long.parseLong(receiverProviderIdFromTask);

            StopWatch watch = new StopWatch();
            watch.start();
            setProgress(0);

            String prismaBaseUrl = PluginPropertyUtil.getPluginProperty(pluginProperties, PRISMA_BASE_URL);
            // Boolean.parseBoolean gives false for anything but "true" in any case, including a
            // missing property, so initialization is skipped by default.
            boolean prismaInitFlag = Boolean.parseBoolean(PluginPropertyUtil.getPluginProperty(pluginProperties, PRISMA_INIT_FLAG));
            String mappingsPath = PluginPropertyUtil.getPluginProperty(pluginProperties, MEDIA_TO_CHANNEL_MAP_PATH);
            String mappingsProperty = PluginPropertyUtil.getPluginProperty(pluginProperties, MEDIA_TO_CHANNEL_MAP);
            Map<String, String> mediaIdMaps = buildMediaIdMap(mappingsPath, mappingsProperty);
            // Built from the media map, so both maps always hold the same media ids.
            Map<String, Set<String>> channelIdMaps = buildChannelIdMap(mediaIdMaps);

            // Runs before the mapping check below, so a run with an empty mapping still queries
            // the database before it fails.
            List<Schedule> schedules = getBlackoutSchedules(receiverProviderId);

            logger.info("Publishing to Prisma using URL {}, init={}, scheduleCount={}, mediaIdMapsCount={} for receiver providerId={}", prismaBaseUrl, prismaInitFlag, schedules.size(), mediaIdMaps.size(), receiverProviderIdFromTask);

            // Not an error: every mapped media is still PUT, with a single remove point that
            // clears its blackouts.
            if(schedules.isEmpty()) {
                logger.warn("No blackout schedule found");
            }
            // This check also keeps ConfigureMediaPoints from dividing by zero, because it makes
            // one iteration per mapped media id.
            if(mediaIdMaps.isEmpty()) {
                logger.error("No MediaId to ChannelId mapping configured");
                throw new EPGPluginException("Missing MediaId to ChannelId mapping configuration.");
            }

            setProgress(10);
            // Runs before the media PUTs because every media body references the policy path that
            // this step creates when the flag is set.
            initPrismaResources(prismaInitFlag, prismaBaseUrl);

            ConfigureMediaPoints(prismaBaseUrl, schedules, mediaIdMaps, channelIdMaps);

            //create a dummy output file with success status
            logger.info("toEPGFormat() creating a file with name {}", epgTargetFileName);
            // Overwrites any existing file at the target path.
            try (FileWriter myWriter = new FileWriter(epgTargetFileName)) {
                myWriter.write("Prisma interaction will be done via HTTP");
            }

            watch.stop();
            logger.info("Prisma interaction completed in {} seconds.", watch.getTotalTimeSeconds());
            setProgress(100);
            return true;
        } catch(EPGPluginException ex) {
            logger.error("Some error occurred and error is {}", ex.getMessage());
            throw ex;
        } catch(IOException ioex) {
            logger.error("Some error occurred and error is {}", ioex.getMessage());
            throw new EPGPluginException(ioex.getMessage(), ioex);
        } catch(Exception ex) { // catch all others
            logger.error("Some error occurred and error is {}", ex.getMessage());
            throw new EPGPluginException(ex.getMessage(), ex);
        }
    }

    @Override
    public boolean deliverEPGData(List<File> files, List<PluginProperty> pluginProperties) throws EPGPluginException {
        //do nothing as its not a delivery action
        return true;
    }

    @Override
    public Map<PluginAttribute, String> getAttributes() {
        Map<PluginAttribute, String> attributeMap = Maps.newHashMap();
        attributeMap.put(PluginAttribute.INFO, "Blackout Receiver Plug-in");
        attributeMap.put(PluginAttribute.VALIDATE, "false");
        attributeMap.put(PluginAttribute.ETV_FORMAT, PluginInfo.ETV_FORMAT);
        return attributeMap;
    }

    @Override
    public String getFormat() throws EPGPluginException {
        return "BLACKOUT";
    }

    @Override
    public String getVersion() {
        return "10.3.0";
    }

    /*
     * Method to validate the EPGManager internal Plugin Properties
     */
    @Override
    public boolean validateProperties(List<PluginProperty> properties) throws EPGPluginException {
        boolean isValid = true;
        try {
            for(PluginProperty pp : properties) {
                if(pp.getName().equalsIgnoreCase(PRISMA_INIT_FLAG)) {

                    String value = pp.getConfiguredValue();
                    if(value == null || (!value.equalsIgnoreCase(True) && !value.equalsIgnoreCase(False))) {
                        pp.setErrorMessage(getProps().getProperty(pp.getName() + PROPERTY_ERR_SUFFIX));
                    }

                    // Validity is judged from the message on the property, so a message already
                    // set before this call also marks it invalid.
                    if(pp.getErrorMessage() != null && pp.getErrorMessage().length() > 0) {
                        isValid = false;
                    }

                }
            }
        } catch(Exception ex) {
            logger.error("error found while validating configured values for plug-in.", ex);
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void setJobId(String jobId) {
        //do nothing as jobId is not used
    }

    @Override
    public void cancel() {
        logger.info("Cancelling Blackout Publisher Pluging task");
        isCanceled = true;
    }

    @Override
    public Map<String, Object> getPluginStatus() {
        // Writes into the shared status map on every call.
        status.put("isCanCancelPluginKey", true);
        return status;
    }

    @Override
    public boolean isLicenseMandatory() {
        return true;
    }

    @Override
    public String getLicenseName() {
        return "BLACKOUT";
    }

    /**
     * EPG Manager provides its data sources through this API.
     * This method is a required implementation of IInsidePluginReceiver
     */
    @Override
    public void addDataSource(String name, DataSource dataSource) {
        dataSources.put(name, dataSource);
    }

    @Override
    public void setExportTaskInfo(ExportTaskInfo info)  {
        this.info = info;
    }

    @Override
    public void setActivityLogger(IActivityLogger activityLogger) {
        // do nothing
    }

    @Override
    public Map<String, Object> publishSettingAttribute() {
        Map<String, Object> settingMap = Maps.newHashMap();
        settingMap.put("DATA_INTEGRITY_VALUE", "false");
        settingMap.put("DATA_INTEGRITY_SHOW", "false");
        settingMap.put("OUTPUT_GRAPHIC_SUPPORT", GraphicSupportEnum.NOT_SUPPORT.name());
        settingMap.put("IS_EXPORT_TO_FOLDER", "false");
        return settingMap;
    }
    /**
     * Called only from setProgress, so a cancel has no effect between progress updates, for
     * example during a long PUT.
     */
    private void checkCancel() {
        if(isCanceled) {
            logger.info("checkCancel() generate a CancellationException");
            throw new CancellationException();
        }
    }

    /**
     * EPGPluginException is thrown here without a throws clause, so it is unchecked and passes
     * through getJdbcTemplate to the callers.
     */
    private DataSource getPostgresDataSource() {
        DataSource dataSource = dataSources.get("dataSource");
        if(dataSource == null) {
            throw new EPGPluginException("The postgres data source is not available");
        }
        return dataSource;
    }

    public void setJdbcTemplate(NamedParameterJdbcTemplate jdbcTemplate)
    {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Built lazily from the "dataSource" entry on first use; a template given to setJdbcTemplate
     * skips that lookup.
     */
    public NamedParameterJdbcTemplate getJdbcTemplate()
    {
        if (jdbcTemplate == null)
        {
            jdbcTemplate = new NamedParameterJdbcTemplate(getPostgresDataSource());
        }
        return jdbcTemplate;
    }

    /**
     * The cancel check comes before the report, so a cancelled run throws instead of advancing the
     * progress.
     */
    private void setProgress(int percentage) {
        checkCancel();
        if(this.getStatusMonitor() != null)  {
            this.getStatusMonitor().setProgress(percentage);
        }
    }

    /**
     * Entries from the file take precedence, and the property string is read only when the file
     * yields nothing. In the string, ";" separates entries, so "m1=ch1;m2=ch2" becomes {m1=ch1,
     * m2=ch2}. Keys and values are trimmed, and several media ids may map to the same channel.
     */
    private Map<String, String> buildMediaIdMap(String propertiesFile, String propertiesFromString) throws EPGPluginException {
        try {
            Map<String, String> map = new HashMap<>();
            if(propertiesFile != null && !propertiesFile.isEmpty()) {
                try (FileReader reader = new FileReader(propertiesFile)) {
                    Properties properties = new Properties();
                    properties.load(reader);
                    for(Object key : properties.keySet()) {
                        String mediaId = ((String)key).trim();
                        map.put(mediaId, properties.getProperty(mediaId).trim());
                    }
                } catch(IOException e) {
                    // ignore if file can't be found or read, we will use other method, log a warning later
                }
            }

            // The fallback also applies when the file exists but is empty, or when no path is
            // configured.
            if(map.isEmpty() && propertiesFromString != null && !propertiesFromString.isEmpty()) {
                //fallback to input parameter String
                Properties properties = new Properties();
                properties.load(new StringReader(propertiesFromString.replaceAll(MEDIA_TO_CHANNEL_MAP_DELIMITER, "\n")));
                for(Object key : properties.keySet()) {
                    String mediaId = ((String)key).trim();
                    map.put(mediaId, properties.getProperty(mediaId).trim());
                }

                // This warning is logged even when no file path was configured at all.
                if(!map.isEmpty()) {
                    logger.warn("No mapping found from the input file, using values from property " + MEDIA_TO_CHANNEL_MAP + " instead");
                }
            }
            return map;
        } catch(IOException e) {
            logger.error("toEPGExport IOException found", e);
            throw new EPGPluginException(e);
        }

    }

    /**
     * Inverts media-to-channel into channel-to-media-ids, because one channel can feed several
     * media; {m1=ch1, m2=ch1} becomes {ch1=[m1, m2]}.
     */
    private Map<String, Set<String>> buildChannelIdMap(Map<String, String> mediaIdMap) throws EPGPluginException {
        Map<String, Set<String>> channelIdMap = new HashMap<>();

        for(Map.Entry<String, String> entry : mediaIdMap.entrySet()) {
            String mediaId = entry.getKey();
            String channelId = entry.getValue();

            Set<String> mediaIds = channelIdMap.get(channelId);
            if(mediaIds == null) {
                mediaIds = new HashSet<>();
                channelIdMap.put(channelId, mediaIds);
            }
            mediaIds.add(mediaId);
        }
        return channelIdMap;
    }

    /**
     * Returns only rows flagged blackout='y' for the given provider. A null column makes toString
     * throw, and a start_time that is not a Timestamp fails the cast, and either failure is
     * wrapped into EPGPluginException.
     */
    private List<Schedule> getBlackoutSchedules(long primaryProviderId) throws EPGPluginException {
        try {
            MapSqlParameterSource parameter = new MapSqlParameterSource();
            NamedParameterJdbcTemplate template = this.getJdbcTemplate();
            String query = "SELECT provider_id, schedule_id, program_id, station_id, start_time, duration FROM Schedule where blackout='y' AND provider_id = :primaryProviderId";
            parameter.addValue("primaryProviderId", primaryProviderId);

            ArrayList<Schedule> schedules = new ArrayList<>();
            List<Map<String, Object>> rows = template.queryForList(query, parameter);

            for(Map<String, Object> row : rows) {
                Schedule schedule = new Schedule();
                String providerId = row.get("provider_id").toString();
                String scheduleId = row.get("schedule_id").toString();
                String programId = row.get("program_id").toString();
                String stationId = row.get("station_id").toString();
                Date startTime = getDateFromTimeStampWithTimeZone(row.get("start_time"));
                Long duration = new Long(row.get("duration").toString());

                schedule.setScheduleId(new SchedulePK(providerId, scheduleId));
                schedule.setProgramId(programId);
                schedule.setStationId(stationId);
                schedule.setStartTime(startTime);
                schedule.setDuration(duration);

                logger.debug("Found blackout schedule id={}, p={}, ch={}, st={}, et={}.", scheduleId, programId, stationId, startTime, schedule.getEndTime());

                schedules.add(schedule);
            }
            return schedules;
        } catch(Exception e) {
            logger.error("getBlackoutSchedules generate exception " + e.getMessage(), e);
            throw new EPGPluginException(e);
        }
    }

    /**
     * Makes three PUTs in dependency order: the audience, then a viewing policy that references
     * the audience, then a policy that references the viewing policy. Progress moves 11, 13, 15,
     * and a cancel inside the try is wrapped by the generic catch. With the flag off, progress
     * stays at 10 until the media loop.
     */
    private void initPrismaResources(boolean prismaInitFlag, String prismaBaseUrl) throws EPGPluginException {
        if(prismaInitFlag) {
            try {
                String audienceRoute = ESNITemplate.getResourceRoute(prismaBaseUrl, "/audience/allDevices");
                String audienceRequestBody = ESNITemplate.getAudienceRequestBody("/audience/allDevices");
                ESNIClient.Put(audienceRoute, audienceRequestBody);
                logger.info("Successfully initialized audience\n");
                setProgress(11);

                String viewingPolicyRoute = ESNITemplate.getResourceRoute(prismaBaseUrl, "/viewingpolicy/allDevices/blackout");
                String viewingPolicyRequestBody = ESNITemplate.getViewingPolicyRequestBody("/viewingpolicy/allDevices/blackout", "/audience/allDevices");
                ESNIClient.Put(viewingPolicyRoute, viewingPolicyRequestBody);
                logger.info("Successfully initialized viewing policy\n");
                setProgress(13);

                String policyRoute = ESNITemplate.getResourceRoute(prismaBaseUrl, "/policy/allDevices/blackout");
                String policyRequestBody = ESNITemplate.getPolicyRequestBody("/policy/allDevices/blackout", "/viewingpolicy/allDevices/blackout");
                ESNIClient.Put(policyRoute, policyRequestBody);
                logger.info("Successfully initialized policy\n");
            } catch(RequestException rex) {
                logger.error("Request exception occurred when initializing prisma resources and error is {}\n", rex.getMessage());
                throw new EPGPluginException(rex.getMessage(), rex);
            } catch(Exception ex) {
                //catch all other exceptions
                logger.error("Exception occurred when initializing prisma resources and error is {}\n", ex.getMessage());
                throw new EPGPluginException(ex.getMessage(), ex);
            }
            setProgress(15);
        } else {
            logger.info("**Skipping prisma resources initializing as PRISMA_INIT_FLAG is set to false.**\n");
        }
    }

    /**
     * Spreads 80 progress points over the media, putting the remainder up front. With 3 media,
     * 80/3 is 26 and 80%3 is 2, so progress starts at 17 and reaches 43, 69 and 95. The total
     * always ends at 95, and with more than 80 media each step is 0.
     */
    private void ConfigureMediaPoints(String prismaUrl, List<Schedule> schedules, Map<String, String> mediaIdMaps, Map<String, Set<String>> channelIdMaps) throws EPGPluginException {
        Map<String, List<Schedule>> scheduleMap = getSchedulesPerMedia(schedules, mediaIdMaps, channelIdMaps);

        int progress = 15;
        int iterationCount = scheduleMap.size();
        int progressPerIteration = 80 / iterationCount;
        progress = progress + (80 % iterationCount);

        //we keep creating or updating media till the end, and capture the last exception if any,
        //so we can report errors at the end, otherwise subsequent medias wont get update
        RequestException requestException = null;

        //declared outside the loop so the error log can report the values of the failing media
        String mediaResourceId = null;
        String mediaRequestBody = null;
        for(Map.Entry<String, List<Schedule>> entry : scheduleMap.entrySet()) {
            try {
                String mediaId = entry.getKey();
                // Never null, because the keys of scheduleMap come from mediaIdMaps.
                String channelId = mediaIdMaps.get(mediaId);
                mediaResourceId = String.format("/media/%s", mediaId);
                String mediaRoute = ESNITemplate.getResourceRoute(prismaUrl, mediaResourceId);

                mediaRequestBody = buildMediaRequestBody(mediaResourceId, mediaId, channelId, entry.getValue(), "/policy/allDevices/blackout");

                ESNIClient.Put(mediaRoute, mediaRequestBody);

                logger.info("Successfully created or updated media {}\n", mediaResourceId);
                progress = progress + progressPerIteration;
                setProgress(progress);
            } catch(RequestException rex) {
                logger.error("Failed to create or update media {} having request body {}\n", mediaResourceId, mediaRequestBody);
                requestException = rex;
                //keep going, we will raise exception at the end
            }
        }
        // Only the last failure becomes the cause; earlier failures appear only in the error logs.
        if(requestException != null) {
            throw new EPGPluginException("Some or all media creation or updation failed. Check logs to see what went wrong", requestException);
        }
    }

    /**
     * Every mapped media id gets a list, even an empty one, so media without schedules still get a
     * clearing update. A schedule whose station maps to several media is added to each list. A
     * station with no media aborts the run before any media PUT.
     */
    private Map<String, List<Schedule>> getSchedulesPerMedia(List<Schedule> schedules, Map<String, String> mediaIdMaps, Map<String, Set<String>> channelIdMaps) throws EPGPluginException {
        Map<String, List<Schedule>> scheduleMap = new HashMap<>();

        //add all mediaIds to the map
        for(String mediaId : mediaIdMaps.keySet()) {
            scheduleMap.put(mediaId, new ArrayList<Schedule>());
        }
        for(Schedule schedule : schedules) {
            String channelId = schedule.getStationId();
            Set<String> mediaIds = channelIdMaps.get(channelId);
            if(mediaIds != null && !mediaIds.isEmpty()) {
                for(String mediaId : mediaIds) {
                    List<Schedule> mediaSchedules = scheduleMap.get(mediaId);
                    // Never null, because channelIdMaps was built from the same media ids that
                    // seeded scheduleMap.
                    mediaSchedules.add(schedule);
                }
            } else {
                logger.error("Unable to convert schedule StationId (ChannelId) {} to MediaId(s)", channelId);
                throw new EPGPluginException("Unable to convert schedule  StationId (ChannelId) " + channelId + " to a MediaId");
            }
        }

        return scheduleMap;
    }

    /**
     * One lastUpdatedTime is shared by the media and all of its points. Each schedule adds an
     * apply point at its start and a remove point at its end, keyed by schedule id, so 3 schedules
     * give 6 points.
     */
    private String buildMediaRequestBody(String mediaResourceId, String mediaId, String channelId, List<Schedule> schedules, String policyIdWithKey) {
        String lastUpdatedTime = OffsetDateTime.now(ZoneOffset.UTC).toString();

        StringBuilder mediaPoints = new StringBuilder();

        if(schedules.size() == 0) {
            //remove all blackouts by adding a remove mediapoint
            mediaPoints.append(ESNITemplate.getRemoveMediaPointRequestBody(lastUpdatedTime, noBlackoutScheduleId, lastUpdatedTime, policyIdWithKey));
        } else {
            for(Schedule schedule : schedules) {
                String scheduleId = schedule.getScheduleId().getScheduleId();
                String startTime = Iso8601Format.format(schedule.getStartTime());
                String endTime = Iso8601Format.format(schedule.getEndTime());

                mediaPoints.append(ESNITemplate.getApplyMediaPointRequestBody(startTime, scheduleId, lastUpdatedTime, policyIdWithKey));
                mediaPoints.append(ESNITemplate.getRemoveMediaPointRequestBody(endTime, scheduleId, lastUpdatedTime, policyIdWithKey));
            }
        }
        return ESNITemplate.getMediaRequestBody(mediaResourceId, mediaId, lastUpdatedTime, channelId, mediaPoints);
    }

    /**
     * Casts to java.sql.Timestamp, so any other type throws ClassCastException. The epoch
     * milliseconds are copied unchanged, so the default zone of the DateTime does not alter the
     * instant.
     */
    private static Date getDateFromTimeStampWithTimeZone(Object object) {
        DateTime dateTime = new DateTime();
        dateTime = dateTime.withMillis(((Timestamp) object).getTime());

        return dateTime.toDate();
    }
}
