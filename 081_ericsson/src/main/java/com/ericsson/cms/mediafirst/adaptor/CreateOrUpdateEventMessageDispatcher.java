/*
 * Builds a MediaFirst event request from workflow message fields and sends it as either a create
 * or an update. performOperation reads the scalar fields and the list fields. It turns the names
 * and descriptions into cultured strings, the team entries into TeamsRole objects and the label
 * entries into Label objects, then serializes the CreateOrUpdateEvent to JSON. The isUpdate flag
 * picks the target: update goes to "/v1/events/{externalId}" and create goes to "/v1/events". Both
 * use the base class's REST client and buildResponse. Any exception is logged and rethrown as
 * MediaFirstRunTimeException, with text that names the request kind.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdateEvent;
import com.ericsson.cms.mediafirst.entity.Label;
import com.ericsson.cms.mediafirst.entity.TeamsRole;
import com.ericsson.cms.mediafirst.util.CulturedStringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateOrUpdateEventMessageDispatcher extends AbstractMediaFirstMessageDispatcher{
	protected static final String EXTERNAL_ID = "externalId";
	protected static final String EVENT_TYPE = "eventType";
	protected static final String EVENT_STATUS = "eventStatus";
	protected static final String LOCATION_EXTERNAL_ID  = "locationExternalId";
	protected static final String SHOW_TYPE  = "showType";
	protected static final String DESCRIPTION  = "description";
	protected static final String NAME  = "name";
	protected static final String SHORT_NAME = "shortName";
	protected static final String SORT_NAME = "sortName";
	protected static final String LABELS = "labels";
	protected static final String TEAMS_ROLE = "teamsRole";
	protected static final String IS_UPDATE = "isUpdate";
	/**
	 * Splits a team entry into its team external ID and its role, e.g. "t1;home".
	 */
	protected static final String SEPARATOR = ";";
	protected static final String REQUEST_INFO_CREATE="create event";
	protected static final String REQUEST_INFO_UPDATE="update event";
	/**
	 * Splits a label entry into its name and its value, e.g. "genre;news".
	 */
	protected static final String LABEL_NAME_VALUE_SEPARATOR = ";";
	
	protected static final String LEAGUE = "league";

	/**
	 * A single static mapper, shared by every instance and call, serializes the event body.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateEventMessageDispatcher.class));

	public CreateOrUpdateEventMessageDispatcher(){	
	}
	
	public CreateOrUpdateEventMessageDispatcher(IDispatcherConfiguration conf, IDestination destination){
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		// Declared outside the try so the catch can name the request kind. If the failure happens
		// before the branch below, it is still null and the message reads "during null".
		String requestInfo = null;
		try {
			String externalId = Util.getStringValueTrimmed(workflowMessage,EXTERNAL_ID);
			String eventType = Util.getStringValueTrimmed(workflowMessage, EVENT_TYPE);
			String eventStatus = Util.getStringValueTrimmed(workflowMessage, EVENT_STATUS);
			String locationExternalId = Util.getStringValueTrimmed(workflowMessage, LOCATION_EXTERNAL_ID);
			String showType = Util.getStringValueTrimmed(workflowMessage, SHOW_TYPE);
			String league = Util.getStringValueTrimmed(workflowMessage, LEAGUE);
			
			List<String> description = getListParameter(workflowMessage,DESCRIPTION);
			List<String> name = getListParameter(workflowMessage,NAME);
			List<String> shortName = getListParameter(workflowMessage,SHORT_NAME);
			List<String> sortName = getListParameter(workflowMessage,SORT_NAME);
			List<String> teamsRole = getListParameter(workflowMessage,TEAMS_ROLE);
			
			// This flag alone decides between the update and create endpoints further down.
			boolean isUpdate = Util.getBooleanValue(workflowMessage, IS_UPDATE);
			logger.debug(String.format("isUpdate: %s",isUpdate));
			
			CreateOrUpdateEvent event = new CreateOrUpdateEvent();
			event.setExternalId(externalId);
			event.setEventType(eventType);
			event.setEventStatus(eventStatus);
			event.setLocationExternalId(locationExternalId);
			event.setShowType(showType);
			event.setDescription(CulturedStringUtil.convertToCulturedString(description));
			event.setName(CulturedStringUtil.convertToCulturedString(name));
			event.setShortName(CulturedStringUtil.convertToCulturedString(shortName));
			event.setSortName(CulturedStringUtil.convertToCulturedString(sortName));
			
			event.setTeamsRole(convertToTeamsRole(teamsRole));
			
			// Label entries that share a name are merged into one Label with several values.
			event.setLabels(convertToLabels(getListParameter(workflowMessage,LABELS)));
			
			event.setLeague(league);
			
			String requestJson = objectMapper.writeValueAsString(event);
			logger.debug(String.format("request body: %s",requestJson));
			
			if(isUpdate){
				requestInfo = REQUEST_INFO_UPDATE;
				// The existing event is addressed by its external ID in the path, e.g. "E1" gives
				// "/v1/events/E1".
				return updateEvent(workflowMessage, requestInfo, String.format("/v1/events/%s",externalId), requestJson);
			}
			requestInfo = REQUEST_INFO_CREATE;
			return createEvent(workflowMessage, requestInfo, "/v1/events", requestJson);
		} catch (Exception e) {
			String errorMsg = String.format("An error occurs during %s, %s", requestInfo,e.getMessage());
			logger.error(errorMsg, e);
			throw new MediaFirstRunTimeException(errorMsg, e);
		}
	}

	private WorkflowMessage updateEvent(WorkflowMessage workflowMessage, String requestInfo, String requetUrl,
			String requestJson) throws Exception {
		// Update success comes from the response's own result flag, and the reply text carries the
		// status code.
		MediaFirstResponse mfResponse = getMediaFirstRestClient().updateMFResource(requestInfo, requetUrl, requestJson, null);
		return buildResponse(workflowMessage, mfResponse.getResult(), mfResponse.messageWithStatusCode(), mfResponse.buildMfRequestId());
	}

	private WorkflowMessage createEvent(WorkflowMessage workflowMessage, String requestInfo, String requetUrl,
			String requestJson) throws Exception {
		MediaFirstResponse mfResponse = getMediaFirstRestClient().createMFResource(requestInfo, requetUrl, requestJson, null);
		// Create counts as successful only when this customized error message is blank; the same
		// text becomes the reply message.
		String errMsg = mfResponse.getCustomizedErrorMessage();
		return buildResponse(workflowMessage, StringUtils.isBlank(errMsg), errMsg, mfResponse.buildMfRequestId());
	}
	
	/**
	 * Returns an empty list for null or empty input, and drops blank entries before parsing.
	 * Entries that are not blank but have no team ID make the whole call fail.
	 */
	private List<TeamsRole> convertToTeamsRole(List<String> objs) {
		List<TeamsRole> teamsRoles = new ArrayList<TeamsRole>();
		if (CollectionUtils.isEmpty(objs)) {
			return teamsRoles;
		}
		objs = objs.stream().filter(item -> {
			return !StringUtils.isBlank(item);
		}).collect(Collectors.toList());
		for (String obj : objs) {
			// "t1" gives TeamsRole("t1", null), "t1;home" gives ("t1", "home"), and anything after
			// a second separator is ignored. ";home" has an empty first part and ";" splits to an
			// empty array, so both reach the exception.
			String[] values = obj.split(SEPARATOR);
			if (values.length != 0 && !StringUtils.isBlank(values[0])) {
				TeamsRole teamsRole = new TeamsRole(values[0], values.length < 2 ? null : values[1]);
				teamsRoles.add(teamsRole);
			} else {
				throw new IllegalArgumentException("Team External ID should not be empty.");
			}
		}
		return teamsRoles;
	}
	
	/**
	 * Groups entries by name, e.g. ["genre;news", "genre;sport", "live"] gives "genre" with values
	 * news and sport, and "live" with value "". The returned order follows the HashMap, not the
	 * input order.
	 */
	private List<Label> convertToLabels(List<String> labelStringList) {
	    Map<String, Label> labelMap = new HashMap<>();
	    
	    for(String labelString: labelStringList) {
	    	String[] parts = labelString.split(LABEL_NAME_VALUE_SEPARATOR);
	    	String name = parts[0];
	    	String value = parts.length > 1 ? parts[1] : "";
	    	// Creates the Label the first time a name is seen, so later entries with the same name
	    	// add values instead of replacing it.
	    	if(!labelMap.containsKey(name)) {
		        labelMap.put(name, new Label(name));
		    }
		    Label label = labelMap.get(name);
		    label.addValue(value);
		}
	    
	    return new ArrayList<Label>(labelMap.values());
	}
}
