/*
 * Serves two REST operations for ETV lite data: reading a program guide export and triggering an
 * ingestion task. The read path checks the raw query strings, resolves the provider, builds a map
 * of SQL filter fragments and flags, and passes it to ExportExecutor, which writes an ETV file.
 * That file is returned as XML, or read back and converted to JSON. The ingest path checks the
 * task id and payload, loads and checks the task and its endpoint type, then starts a job with the
 * payload in its context. Each failure stage becomes an HTTPErrorInfo response, and request data
 * moves only through locals and the error list passed down the builders.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.exception.NoDataFoundException;
import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;
import com.ericsson.cms.epgmgmt.export.ExportExecutor;
import com.ericsson.cms.epgmgmt.export.JAXBContextHolder;
import com.ericsson.cms.epgmgmt.export.bo.ObjectFactory;
import com.ericsson.cms.epgmgmt.export.bo.ProgramGuide;
import com.ericsson.cms.epgmgmt.server.actionhandler.FindProgramsByFilterActionHandler;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ParseUtils;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;
import com.ericsson.cms.epgmgmt.validation.GenericValidator;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.http.HttpStatus;
import org.springframework.util.CollectionUtils;

public class EPGETVLiteDataService implements IEPGETVLiteDataService
{
    private static Logger logger = LoggerFactory.getLogger(EPGETVLiteDataService.class);

    /**
     * Used twice: as the number of days added to a start date that has no end date, and as the
     * largest span allowed by validateDateRange.
     */
    private static final int DATE_RANGE_LIMITATION = 31;
    /**
     * Upper bound for data_updated_past_hour, checked against the integer reading of the value in
     * createUpdatedDateFilterModel.
     */
    private static final int HOUR_RANGE_LIMITATION = 96;

    private static final String DATE_FORMAT_SHORT = "yyyy-MM-dd";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The zoned patterns apply only after scheduleTimeZone has been appended to the start or end
     * string, so a short date plus " UTC" matches this one.
     */
    private static final String DATE_FORMAT_SHORT_WITH_TIME_ZONE = "yyyy-MM-dd z";
    private static final String DATE_FORMAT_WITH_TIME_ZONE = "yyyy-MM-dd HH:mm:ss z";
    private static final String LINE_BREAK = ", ";
    /**
     * Separator for several station ids, so "1,2" is checked as two ids.
     */
    private static final String MULIT_VALUE_BREAK = ",";
    private static final String STATION_ID_PARAM_COULDNT_BE_EMPTY = "Parameter 'station_id' couldn't be empty";
    private static final String STATION_ID_PARAM_VALUE_INCORRECT = "Parameter 'station_id' format is incorrect, must be Positive Integer";
    private static final String PROVIDER_ID_PARAM_COULDNT_BE_EMPTY = "Parameter 'provider_id' couldn't be empty";
    private static final String TIME_CONFLICT = "Parameter Time condition should include one of the following three parameters('schedule_start_time' , 'data_updated_time', 'data_updated_past_hour').";
    private static final String HOUR_RANGE_EXCEED_LIMIT = "Parameter 'dataUpdatedPastHour' range exceed 96 hours limit.";
    private static final String INVALID_DATE_FORMAT = "Invalid date format('%s') of parameter(%s).";
    /**
     * Limit in kilobytes; it is compared with the payload's byte count divided into units of 1024,
     * so the default allows 1,024,000 bytes.
     */
    private static final long DEFAULT_MAX_INGEST_DATA_SIZE_IN_KB = 1000L;

    /**
     * Used only to wrap a ProgramGuide in its root element before JSON conversion.
     */
    private final ObjectFactory objFactory = new ObjectFactory();

    private IPartnerManager partnerManager;
    private ITaskManager taskManager;
    private ITaskJobExecutor jobExecutor;
    private EPGExecuteTaskValidator validator;

    /**
     * Reads the exported file back into a ProgramGuide when the caller asks for JSON.
     */
    private JAXBContextHolder jaxbContextHolder = JAXBContextHolder.getInstance();

    private long maxIngestDataSizeInKb = DEFAULT_MAX_INGEST_DATA_SIZE_IN_KB;

    /**
     * Lets configuration replace the default payload limit; validateEtvLiteData reads the value on
     * every ingest call.
     */
    public void setMaxIngestDataSizeInKb(long maxIngestDataSizeInKb)
    {
        this.maxIngestDataSizeInKb = maxIngestDataSizeInKb;
    }

    public long getMaxIngestDataSizeInKb()
    {
        return maxIngestDataSizeInKb;
    }

    @Autowired
    @Required
    public void setTaskManager(ITaskManager taskManager)
    {
        this.taskManager = taskManager;
    }

    @Autowired
    @Required
    public void setJobExecutor(ITaskJobExecutor jobExecutor)
    {
        this.jobExecutor = jobExecutor;
    }

    @Autowired
    public void setValidator(EPGExecuteTaskValidator validator)
    {
        this.validator = validator;
    }

    /**
     * Fills in defaults, validates, builds the export parameters, exports, and picks the output
     * format. Returns 400 for errors from either validation pass, 404 for an unknown provider or
     * an export whose root cause is NoDataFoundException, and 500 for any other failure.
     */
    @Override
    public Response getETVLiteData(HttpServletRequest request,
                                   String providerUuid,
                                   String stationId,
                                   String startTime,
                                   String endTime,
                                   String scheduleTimeZone,
                                   String dataUpdatedTime,
                                   String dataUpdatedHour,
                                   boolean outputGraphic,
                                   String accept)
    {
        // An empty accept value falls back to XML, so every error response below has a format to
        // use.
        if (StringUtils.isEmpty(accept))
        {
            accept = MediaType.APPLICATION_XML;
        }

        // The zone is appended to the schedule times in createStartDateFilterModel, so it must
        // never be empty there.
        if (StringUtils.isEmpty(scheduleTimeZone))
        {
            scheduleTimeZone = "UTC";
        }

        // The first pass checks only presence and basic format of the raw strings; the provider is
        // looked up only when it finds nothing wrong.
        List<String> errList = validate(providerUuid,stationId,startTime,endTime,dataUpdatedTime,dataUpdatedHour);
        if (!CollectionUtils.isEmpty(errList))
        {
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(), StringUtils.join(errList, LINE_BREAK),
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }

        Partner provider = partnerManager.getPartnerByUuid(providerUuid);
        if (provider == null)
        {
            String msg = String.format("Provider[ID:%s] not found.", providerUuid);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(), msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }
        // A start date with no end date gets an end exactly 31 days later, in short format, so the
        // range check later passes at its limit.
        if (StringUtils.isEmpty(endTime) && !StringUtils.isEmpty(startTime))
        {
            Calendar start = CalendarUtil.parseToDate(startTime, DATE_FORMAT_SHORT);
            start.add(Calendar.DATE, DATE_RANGE_LIMITATION);
            endTime = CalendarUtil.parseDateToString(start, DATE_FORMAT_SHORT);
        }
        // The provider's numeric id, not its uuid, goes into the filter. The builders append to
        // errList, which is why the list is checked again below.
        Map<String, Object> paramModel = createParamModel(String.valueOf(provider.getId()),
                stationId,
                startTime,
                endTime,
                scheduleTimeZone,
                dataUpdatedTime,
                dataUpdatedHour,
                outputGraphic,
                errList);

        // The second check catches errors found while building the date filters, such as a span
        // over 31 days, more than 96 hours, or a parse failure.
        if (!CollectionUtils.isEmpty(errList))
        {
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(), StringUtils.join(errList, LINE_BREAK),
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
        }

        try
        {
            // The exporter expects task information even though no stored task exists here.
            ExportTaskInfo info = mockExportInfo(outputGraphic);
            File etvFile;

            // This uses the same test as createDateFilterModel, so the export method matches the
            // filter keys in paramModel: "dateFilter" for schedule mode and "updatedTime" for
            // update mode.
            if (isByScheduleStartTime(startTime))
            {
                etvFile = ExportExecutor.exportToEtvFileByStartTime(info, ExportETVTypeEnum.ETV_20, paramModel);
            } else
            {
                etvFile = ExportExecutor.exportToEtvFileByUpdateDate(info, ExportETVTypeEnum.ETV_20, paramModel);
            }

            // For JSON, the written file is unmarshalled and serialized again; otherwise the File
            // itself is the XML entity.
            Response.ResponseBuilder builder = RestResponseWrapper.isJson(accept)
                                    ? Response.ok(convertToJson(jaxbContextHolder.unmarshalProgramGuide(etvFile)), MediaType.APPLICATION_JSON_TYPE)
                                    : Response.ok(etvFile, MediaType.APPLICATION_XML_TYPE);

            // Responses are marked no-cache, so clients fetch again instead of reusing an earlier
            // export.
            CacheControl cc = new CacheControl();
            cc.setNoCache(true);
            builder.cacheControl(cc);

            return builder.build();
        } catch (Exception e)
        {
            // The exporter's failure is unwrapped to its root cause so that an empty result maps
            // to 404 rather than 500.
            Throwable rootCause = ExceptionUtils.getRootCause(e);

            if (rootCause != null && rootCause instanceof NoDataFoundException)
            {
                String errorMessage = rootCause.getMessage();
                logger.error(errorMessage);

                HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.NOT_FOUND.value(), errorMessage, RestResponseWrapper
                        .getFullRequestUrl(request));
                return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
            }
            else
            {
                logger.error("Error occurs.", e);
                HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.INTERNAL_SERVER_ERROR.value(), e.getMessage(), RestResponseWrapper
                        .getFullRequestUrl(request));
                return RestResponseWrapper.buildErrorResponse(errorInfo, accept);
            }
        }
    }

    /**
     * Whether a start time is present selects the mode, schedule start time or data updated time;
     * validate ensures exactly one time condition was given.
     */
    private boolean isByScheduleStartTime(String startTime)
    {
        if (StringUtils.isNotEmpty(startTime))
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the template parameters for the export, and several values are SQL fragments. For
     * example, provider id 42 becomes " = 42 ", and the station list goes into " in( ... ) " after
     * addSingleQuote.
     */
    private Map<String, Object> createParamModel(String providerId,
                                                 String stationIds,
                                                 String startTime,
                                                 String endTime,
                                                 String scheduleTimeZone,
                                                 String dataUpdatedTime,
                                                 String dataUpdatedHour,
                                                 boolean outputGraphic,
                                                 List<String> errList)
    {
        // The capacity of 4 is only a hint; the map holds more entries and grows.
        Map<String, Object> paramModel = new HashMap<>(4);

        paramModel.put("provider_id", String.format(" = %s ", providerId));

        // In this flow validate has already rejected an empty station id, so channel filtering is
        // always switched on here.
        if (StringUtils.isEmpty(stationIds))
        {
            paramModel.put("filterByChannels", false);
        } else
        {
            paramModel.put("filterByChannels", true);
            String ids = FindProgramsByFilterActionHandler.addSingleQuote(stationIds);
            paramModel.put("channelFilter", String.format(" in( %s ) ", ids));
        }

        // Adds the date keys for the chosen mode. When parsing fails, the schedule builder adds
        // nothing and records the error in errList instead.
        paramModel.putAll(createDateFilterModel(startTime,
                endTime,
                scheduleTimeZone,
                dataUpdatedTime,
                dataUpdatedHour,
                errList));

        // These flags are fixed for this API: no headend filter, schedules tied to stations, and
        // no single-program lookup. Only the graphic flag comes from the request.
        paramModel.put("filterByHeadends", false);
        paramModel.put("programStationRelatedSchedule", true);
        paramModel.put("getSpecificProgram", false);
        paramModel.put("ExportOutputGraphicInformation", outputGraphic);



        return paramModel;
    }

    private Map<String, Object> createDateFilterModel(String startTime,
                                                       String endTime,
                                                       String scheduleTimeZone,
                                                       String dataUpdatedTime,
                                                       String dataUpdatedHour,
                                                       List<String> errList)
    {
        if (isByScheduleStartTime(startTime))
        {
            return createStartDateFilterModel(startTime,
                    endTime,
                    scheduleTimeZone,
                    errList);
        } else
        {
            return createUpdatedDateFilterModel(dataUpdatedTime, dataUpdatedHour, errList);
        }
    }

    /**
     * Uses data_updated_time as given, or derives a cutoff of now minus the requested hours. For
     * example, "2" gives an offset of -120 minutes from the current time, formatted as yyyy-MM-dd
     * HH:mm:ss.
     */
    private Map<String, Object> createUpdatedDateFilterModel(String dataUpdatedTime,
                                                             String dataUpdatedHour,
                                                             List<String> errList)
    {
        GenericValidator validator = new GenericValidator();
        boolean isUpdatedTime = true;

        // A blank updated time means the hour value is the time condition, because validate
        // required exactly one of the three.
        if (StringUtils.isNotBlank(dataUpdatedTime))
        {
            validator.validateDateValue(dataUpdatedTime,
                    new String[]{DATE_FORMAT, DATE_FORMAT_SHORT},
                    errList);

        } else
        {

            validator.validateNumberValue(dataUpdatedHour, errList);
            isUpdatedTime = false;

            if (ParseUtils.parseInt(dataUpdatedHour, 0) > HOUR_RANGE_LIMITATION)
            {
                errList.add(HOUR_RANGE_EXCEED_LIMIT);
            }
        }

        if (!isUpdatedTime)
        {
            float hour = ParseUtils.parseFloat(dataUpdatedHour,0);
            Calendar now = Calendar.getInstance();
            // Hours are turned into minutes and negated; the int cast drops any fraction of a
            // minute.
            now.add(Calendar.MINUTE, (int) (hour * -60));
            dataUpdatedTime = CalendarUtil.parseDateToString(now, DATE_FORMAT);
        }

        Map<String, Object> paramModel = new HashMap<>(1);
        // Unlike dateFilter, this value is a plain formatted time string, not an SQL fragment.
        paramModel.put("updatedTime", dataUpdatedTime);

        return paramModel;
    }

    /**
     * Checks both dates against the two patterns, parses them in the schedule time zone, limits
     * the span to 31 days, and builds a START_TIME condition that includes both ends.
     */
    private Map<String, Object> createStartDateFilterModel(String startTime,
                                                          String endTime,
                                                          String scheduleTimeZone,
                                                          List<String> errList)
    {
        GenericValidator genericValidator = new GenericValidator();

        genericValidator.validateDateValue(startTime,
                    new String[]{DATE_FORMAT, DATE_FORMAT_SHORT},
                    errList);


        if (StringUtils.isNotBlank(endTime))
        {
            genericValidator.validateDateValue(endTime,
                        new String[]{DATE_FORMAT, DATE_FORMAT_SHORT},
                        errList);

        }

        Map<String, Object> paramModel = new HashMap<>(2);


        try
        {
            // Appending the zone makes DateUtils read the schedule times in that zone; each string
            // is tried with the full-time pattern first, then the date-only one.
            Date startDate = DateUtils.parseDate(startTime + " " + scheduleTimeZone, new String[]{DATE_FORMAT_WITH_TIME_ZONE,
                    DATE_FORMAT_SHORT_WITH_TIME_ZONE});
            // In this flow endTime is never empty, because getETVLiteData has already filled it in
            // from the start date.
            Date endDate = DateUtils.parseDate(endTime + " " + scheduleTimeZone, new String[]{DATE_FORMAT_WITH_TIME_ZONE,
                    DATE_FORMAT_SHORT_WITH_TIME_ZONE});

            // Adds an error when the span between the two dates exceeds 31 days.
            genericValidator.validateDateRange(startDate, endDate, DATE_RANGE_LIMITATION, errList);

            String scheduleDateFilter = String.format(" s.START_TIME >= %s and s.START_TIME <= %s",
                    com.ericsson.cms.epgmgmt.util.DateUtils.dateToSqlTimeWitTimezone(startDate),
                    com.ericsson.cms.epgmgmt.util.DateUtils.dateToSqlTimeWitTimezone(endDate));

            // The date filter is set only when both dates parse; on a ParseException the map stays
            // empty and the message leads to a 400.
            paramModel.put("filterByDate", true);
            paramModel.put("dateFilter", scheduleDateFilter);

        }catch(ParseException e)
        {
            errList.add(e.getMessage());
        }

        return paramModel;
    }


    /**
     * Builds placeholder task information with ids of -1 and a fixed name. The ExportConfig JSON
     * carries the graphic flag, for example {"ExportOutputGraphicInformation":true}.
     */
    private ExportTaskInfo mockExportInfo(boolean outputGraphic)
    {
        ExportTaskInfo info = new ExportTaskInfo();
        info.setPartnerId(-1L);
        info.setTaskId(-1L);
        info.setTaskName("EtvLite Rest API Task");
        info.setTaskSetting(new HashMap<>());
        info.getTaskSetting().put("ExportConfig", "{\"ExportOutputGraphicInformation\":" + outputGraphic + "}");
        return info;
    }

    /**
     * Wraps the guide as its GuideData root element. Any failure is rethrown unchecked, and
     * getETVLiteData turns it into a 500.
     */
    private String convertToJson(ProgramGuide program)
    {
        try
        {
            return JsonUtil.convertJAXBElementTOJson(objFactory.createGuideData(program));
        } catch (Exception e)
        {
            throw new RuntimeException("Failed to marshal etv lite data to json", e);
        }
    }


    /**
     * Collects every problem instead of stopping at the first one, so one 400 response lists them
     * all joined by ", ".
     */
    private List<String> validate(String providerUuid,
                                 String stationId,
                                 String startTime,
                                 String endTime,
                                 String dataUpdatedTime,
                                 String dataUpdatedHour)
    {
        List<String> errorList = new ArrayList<>();

        GenericValidator validator = new GenericValidator();

        if (StringUtils.isEmpty(providerUuid))
        {
            errorList.add(PROVIDER_ID_PARAM_COULDNT_BE_EMPTY);
        }

        if (StringUtils.isEmpty(stationId))
        {
            errorList.add(STATION_ID_PARAM_COULDNT_BE_EMPTY);
        } else
        {
            // String.split keeps empty middle items but drops trailing ones: "1,,2" reports an
            // incorrect format, while "1,2," is checked as just 1 and 2.
            String[] stationArray = stationId.split(MULIT_VALUE_BREAK);

            for (String singleStationId : stationArray)
            {
                if (StringUtils.isEmpty(singleStationId))
                {
                    errorList.add(STATION_ID_PARAM_VALUE_INCORRECT);
                } else
                {
                    validator.validateNumberValue(singleStationId, errorList);
                }
            }
        }

        // Each present time parameter adds 1 to the count checked below. The start time is checked
        // against the short date format only.
        int isStartTime = 0;
        if (StringUtils.isNotEmpty(startTime))
        {
            isStartTime = 1;
            errorList.addAll(validateDate(startTime, DATE_FORMAT_SHORT, "schedule_start_time"));
        }

        // The end time does not count as a time condition. Given without a start time, it is still
        // format-checked but then ignored, because the update mode is chosen.
        if (StringUtils.isNotEmpty(endTime))
        {
            errorList.addAll(validateDate(endTime, DATE_FORMAT_SHORT, "schedule_end_time"));
        }

        int isUpdateTime = 0;
        if (StringUtils.isNotEmpty(dataUpdatedTime))
        {
            isUpdateTime = 1;
            errorList.addAll(validateDate(dataUpdatedTime, DATE_FORMAT, "data_updated_time"));
        }

        int isUpdateHour = 0;
        // The hour value is checked here only for presence; it is checked as a number in
        // createUpdatedDateFilterModel.
        if (StringUtils.isNotEmpty(dataUpdatedHour))
        {
            isUpdateHour=1;
        }

        // exactly one time condition must be given
        int isTimeConditions = isStartTime + isUpdateTime + isUpdateHour;

        if (isTimeConditions != 1)
        {
            errorList.add(TIME_CONFLICT);
        }

        return errorList;
    }

    /**
     * Returns an empty list, or one message when CalendarUtil gives null. The message names the
     * expected format and the field, not the text that was supplied.
     */
    private List<String> validateDate(String dateText,
                                      String format,
                                      String fieldName)
    {
        List<String> errors = new ArrayList<>();
        Calendar start = CalendarUtil.parseToDate(dateText, format);
        if (start == null)
        {
            errors.add(String.format(INVALID_DATE_FORMAT,format, fieldName));
        }

        return errors;
    }

    @Required
    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager)
    {
        this.partnerManager = partnerManager;
    }

    /**
     * Checks run in a fixed order: task id, payload, task lookup and validation, endpoint type,
     * then job start. Every error is XML. Success returns 200 with a wrapped message, and a null
     * job returns 422.
     */
    @Override
    public Response ingestEtvLiteData(HttpServletRequest request,
                                      String taskUuid,
                                      String etvLiteData)
    {
        if (StringUtils.isEmpty(taskUuid))
        {
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(),
                    "Task ID can not be empty",
                    RestResponseWrapper.getFullRequestUrl(request));

            return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
        }

        // The payload is checked before the task is looked up, so empty or oversized bodies are
        // rejected without any task lookup.
        Response response = validateEtvLiteData(request, etvLiteData);

        if (response != null)
        {
            return response;
        }

        Task task = taskManager.getTaskByUuid(taskUuid);

        // A non-null response from the task validator is returned to the caller unchanged.
        response = validator.validate(task, taskUuid, request);

        if (response != null)
        {
            return response;
        }

        EndpointSchemaEnum endpointType = task.getEndpoint().getEndpointType();

        if (!EndpointSchemaEnum.isApiRequest(endpointType))
        {
            String msg = "The endpoint type [" + endpointType.toString() + "] of the task is not supported for this API, " +
                    "it should be HTTP API Request.";
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));

            return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
        }

        Map<String, Object> jobContext = new HashMap<>();
        // The payload reaches the job only through this context entry.
        jobContext.put("etvlite.ingest.data", etvLiteData);

        IJob job = jobExecutor.startTask(task, jobContext);

        if (job != null)
        {
            String msg = String.format("The ingestion Task [ID: %s] is triggered successfully.", taskUuid);
            return Response.status(Response.Status.OK).entity(WrapUtils.wrapXmlSuccess(msg)).build();
        } else
        {
            String msg = String.format("The ingestion task [ID: %s] is failed to be triggered, because EPG can not create a job for it.", taskUuid);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.UNPROCESSABLE_ENTITY.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));

            return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
        }
    }


    /**
     * Returns null when the payload is acceptable, or a 400 response otherwise. Size is counted in
     * bytes of the platform default charset; when both checks fail, the size message replaces the
     * empty message.
     */
    private Response validateEtvLiteData(HttpServletRequest request, String etvLiteData)
    {

        String validationMsg = null;
        if (StringUtils.isBlank(etvLiteData))
        {
            validationMsg = "The ingestion data is empty, the task can not be triggered.";
        }

        // The blank check above does not return, so a null payload needs this guard before
        // getBytes.
        long bytesReceived = etvLiteData == null ? 0 : etvLiteData.getBytes().length;
        if (bytesReceived > maxIngestDataSizeInKb * 1024)
        {
            validationMsg = "The size of ingestion data exceeds the max size [" + this.maxIngestDataSizeInKb + "K]";
        }

        if (StringUtils.isNotBlank(validationMsg))
        {
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(), validationMsg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
        }

        return null;
    }

}
