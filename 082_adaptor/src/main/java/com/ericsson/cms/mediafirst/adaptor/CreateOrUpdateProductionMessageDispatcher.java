/*
 * Builds a production request from a workflow message and sends it to a MediaFirst REST endpoint,
 * either creating a new production or updating one addressed by its external id. performOperation
 * reads the scalar, boolean and list parameters and fills a Production. Labels and an optional
 * multiview are decoded from semicolon-separated strings by convertToLabels and
 * convertToMultiview. The result is serialized with the shared static ObjectMapper, and the
 * isUpdate flag then routes the JSON to update or create. Both turn the client response into the
 * returned workflow message through buildResponse, and any exception is logged and rethrown as
 * MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.Label;
import com.ericsson.cms.mediafirst.entity.Multiview;
import com.ericsson.cms.mediafirst.entity.Production;
import com.ericsson.cms.mediafirst.entity.Window;
import com.ericsson.cms.mediafirst.util.CulturedStringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Dispatcher handles the create or update {@link Production} based on its external id
 */
public class CreateOrUpdateProductionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    /**
     * Parameter keys looked up in the incoming workflow message; each must match the name used by
     * whoever builds that message.
     */
    protected static final String EXTERNAL_ID = "externalId";
    protected static final String EVENT_SCHEDULE_EXTERNAL_ID = "eventScheduleExternalId";
    protected static final String DISPLAY_NAME = "displayName";
    protected static final String ROLE = "role";
    protected static final String AUDIO_ONLY = "audioOnly";
    protected static final String LIVE_TO_ON_DEMAND = "liveToOnDemand";
    protected static final String IS_LOW_LATENCY_ENABLED = "isLowLatencyEnabled";
    protected static final String QUALITY_LEVEL = "qualityLevel";
    protected static final String IS_UPDATE = "isUpdate";
    protected static final String GEO_POLICY_IDS = "geoPolicyIds";
    /**
     * Passed to the REST client with each request and reused in the error text, so they also show
     * which branch failed.
     */
    protected static final String REQUEST_INFO_CREATE = "create production";
    protected static final String REQUEST_INFO_UPDATE = "update production";
    /**
     * Separates a label name from its value and the positional fields of a window string; split
     * treats it as a regex, and ";" has no special meaning there.
     */
    protected static final String NAME_VALUE_SEPARATOR = ";";
    protected static final String LABELS = "labels";
    protected static final String MULTIVIEW_TEMPLATE = "templateName";
    protected static final String MULTIVIEW_WINDOWS = "windows";
    protected static final String ALLOWED_DEVICE_CATEGORIES = "allowedDeviceCategories";
    protected static final String BLOCKED_DEVICE_CATEGORIES = "blockedDeviceCategories";

    /**
     * Static, so one mapper serializes the payload for every instance of this dispatcher.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateEventMessageDispatcher.class));

    public CreateOrUpdateProductionMessageDispatcher() {
        super();
    }

    public CreateOrUpdateProductionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf,destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        // Declared outside the try so the catch block can name the operation; it stays null until
        // a branch is chosen, so failures while reading parameters or serializing report "during
        // null".
        String requestInfo = null;
        try {
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);
            String eventScheduleExternalId = Util.getStringValueTrimmed(workflowMessage, EVENT_SCHEDULE_EXTERNAL_ID);
            String role = Util.getStringValueTrimmed(workflowMessage, ROLE);
            String qualityLevel = Util.getStringValueTrimmed(workflowMessage,QUALITY_LEVEL);
            String templateName = Util.getStringValueTrimmed(workflowMessage,MULTIVIEW_TEMPLATE);

            List<String> displayName = getListParameter(workflowMessage,DISPLAY_NAME);

            List<String> geoPolicyIds = getListParameter(workflowMessage, GEO_POLICY_IDS);
            List<String> allowedDeviceCategories = getListParameter(workflowMessage, ALLOWED_DEVICE_CATEGORIES);
            List<String> blockedDeviceCategories = getListParameter(workflowMessage, BLOCKED_DEVICE_CATEGORIES);
            boolean audioOnly = Util.getBooleanValue(workflowMessage, AUDIO_ONLY);
            boolean liveToOnDemand = Util.getBooleanValue(workflowMessage, LIVE_TO_ON_DEMAND);
            boolean isLowLatencyEnabled = Util.getBooleanValue(workflowMessage, IS_LOW_LATENCY_ENABLED);
            boolean isUpdate = Util.getBooleanValue(workflowMessage, IS_UPDATE);
            logger.debug(String.format("isUpdate: %s", isUpdate));

            Production production = new Production();
            production.setExternalId(externalId);
            production.setEventScheduleExternalId(eventScheduleExternalId);
            production.setRole(role);
            production.setQualityLevel(qualityLevel);

            // The plain list of display name strings is turned into the cultured-string form the
            // Production expects.
            production.setDisplayName(CulturedStringUtil.convertToCulturedString(displayName));
            production.setAudioOnly(audioOnly);
            production.setLiveToOnDemand(liveToOnDemand);
            production.setisLowLatencyEnabled(isLowLatencyEnabled);
            production.setGeoPolicyIds(geoPolicyIds);
            production.setAllowedDeviceCategories(allowedDeviceCategories);
            production.setBlockedDeviceCategories(blockedDeviceCategories);
            production.setLabels(convertToLabels(getListParameter(workflowMessage,LABELS)));
            // Stays null when no template name was sent, so the production carries no multiview.
            production.setMultiView(convertToMultiview(getListParameter(workflowMessage,MULTIVIEW_WINDOWS),templateName));

            // Serialization runs before the create or update branch, so both requests send exactly
            // the same body shape.
            String requestJson = objectMapper.writeValueAsString(production);
            logger.debug(String.format("request body: %s", requestJson));

            if (isUpdate) {
                requestInfo = REQUEST_INFO_UPDATE;
                // The external id is formatted straight into the path, e.g. "p1" gives
                // "/v1/productions/p1".
                return update(workflowMessage, requestInfo, String.format("/v1/productions/%s", externalId), requestJson);
            } else {
                requestInfo = REQUEST_INFO_CREATE;
                return create(workflowMessage, requestInfo, "/v1/productions", requestJson);
            }
        } catch (Exception e) {
            // Wraps the cause so the caller gets an unchecked exception that still carries the
            // original stack trace.
            String errorMsg = String.format("An error occurs during %s", requestInfo);
            logger.error(errorMsg, e);
            throw new MediaFirstRunTimeException(errorMsg, e);
        }
    }

    /**
     * Success comes from the response's own result flag, and the message includes the status code,
     * unlike create.
     */
    private WorkflowMessage update(WorkflowMessage workflowMessage, String requestInfo, String requetUrl, String requestJson) throws Exception {
        MediaFirstResponse mfResponse = getMediaFirstRestClient().updateMFResource(requestInfo, requetUrl, requestJson, null);
        return buildResponse(workflowMessage, mfResponse.getResult(), mfResponse.messageWithStatusCode(),
                mfResponse.buildMfRequestId());
    }

    private WorkflowMessage create(WorkflowMessage workflowMessage, String requestInfo, String requetUrl, String requestJson) throws Exception {
        MediaFirstResponse mfResponse = getMediaFirstRestClient().createMFResource(requestInfo,requetUrl,requestJson,null);
        String errMsg = mfResponse.getCustomizedErrorMessage();
        // Create counts as successful exactly when the customized error message is blank; that
        // same message is passed on as the response text.
        return buildResponse(workflowMessage,StringUtils.isBlank(errMsg),errMsg, mfResponse.buildMfRequestId());
    }

    //convert labels list to labels
    private List<Label> convertToLabels(List<String> labelStringList) {
        // Keyed by label name so repeated names merge: "tier;gold" and "tier;silver" become one
        // Label "tier" holding both values.
        Map<String,Label> labelMap = new HashMap<>();
        for (String labelString: labelStringList) {
            // Without a limit, split drops trailing empty strings, so "tier;" yields one part and
            // the value becomes ""; in "tier;a;b" only "a" is kept.
            String[] parts = labelString.split(NAME_VALUE_SEPARATOR);
            String name = parts[0];
            String value = parts.length>1?parts[1]:"";

            if (!labelMap.containsKey(name)) {
                labelMap.put(name, new Label(name));
            }
            Label label = labelMap.get(name);
            label.addValue(value);
        }
        // HashMap iteration order, so the labels may not come out in input order; an empty input
        // list gives an empty list.
        return new ArrayList<>(labelMap.values());
    }

    //convert windows list to multiview
    private Multiview convertToMultiview(List<String> windowsStringList,String templateName) {
        // if template name is null, then don't create multiview(the case that create/update production without multiview)
        if (templateName == null ) {
            return null;
        }

        Multiview multiview = new Multiview();
        multiview.setTemplateName(templateName);

        List<Window> windows = new ArrayList<>();
        for (String windowString: windowsStringList) {
            // The -1 limit keeps trailing empty fields so positions stay aligned:
            // "live;E1;;;;Main" gives six parts, with empty middle fields read as null by getPart.
            String[] parts = windowString.split(NAME_VALUE_SEPARATOR, -1);

            Window window = new Window();
            window.setContentType(getPart(parts, 0));
            window.setEventExternalId(getPart(parts, 1));
            window.setServiceCollectionId(getPart(parts, 2));
            window.setServiceCollectionName(getPart(parts, 3));
            window.setServiceCollectionOwnerId(getPart(parts, 4));
            window.setWindowName(getPart(parts, 5));

            String audioLabels = getPart(parts, 6);
            // Audio labels are comma-separated in the seventh field, e.g. "en,fr" becomes [en,
            // fr]; if the field is missing or empty, the window gets an empty list rather than
            // null.
            window.setAudioLabels(audioLabels != null ? Arrays.asList(audioLabels.split(",")) : Collections.emptyList());

            windows.add(window);
        }

        multiview.setWindows(windows);
        return multiview;
    }

    // get parts for window, the part must exist and must not be empty. If not exist or empty, just left to null
    private String getPart(String[] parts, int index) {
        // Example: for parts ["live", ""], index 0 gives "live", index 1 gives null because it is
        // empty, and index 5 gives null because it is out of range.
        return (index < parts.length) && (!parts[index].isEmpty())? parts[index]: null;
    }
}
