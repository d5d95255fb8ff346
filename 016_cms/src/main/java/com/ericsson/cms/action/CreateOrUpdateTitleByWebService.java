/*
 * Computes a title's metadata parameters from a JSON event and passes them to
 * CreateOrUpdateTitleHelper, which generates metadata and ingests the title. The fields eventJson,
 * creationResult and titleId hold the names of process variables, not values. The event is read
 * from the variable named by eventJson. It is merged with every process variable, the current date
 * and a run time taken from the first complete schedule. The outcome "success" or "fail", and on
 * success the returned id, are written to the variables named by creationResult and titleId.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.helper.CreateOrUpdateTitleHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class CreateOrUpdateTitleByWebService implements ActionHandler {

	private static final long serialVersionUID = 5099032826988947527L;
	
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateTitleByWebService.class));

	protected static final String METADATA_TEMPLATE_NAME = "L2V-ADI.xml";

	protected static final String DEFAULT_PROVIDER_ID = "NBA";

	private static final String CONTENT_CLASS = "Default";
	
	private String eventJson;

	private String creationResult;

	private String titleId;


	@Override
	public void execute(ExecutionContext context) throws Exception {
		CreateOrUpdateTitleHelper helper = new CreateOrUpdateTitleHelper(METADATA_TEMPLATE_NAME, DEFAULT_PROVIDER_ID,CONTENT_CLASS);
		helper.setProviderIdAndContentClass();	
		String eventJsonString = (String) context.getVariable(eventJson);
		ObjectMapper mapper = new ObjectMapper();
		// The event is parsed twice: into a Map that the helper receives under "Event", and into a
		// tree that is only used for the schedule lookup.
		Map<String, Object> eventParameterMap = mapper.readValue(eventJsonString, Map.class);
		JsonNode eventNode = mapper.readTree(eventJsonString);
		LOGGER.debug(String.format("The event parameter map : %s", eventParameterMap.entrySet()));

		String runTime = getRunTimeFromEvent(eventNode);

		Map<String, Object> contextVariables = context.getContextInstance().getVariables();

		Map<String, Object> allParameters = new HashMap<>();
		allParameters.put("Event", eventParameterMap);
		// Order matters: a process variable named "Event" replaces the parsed event, while
		// "currentDate" and "runTime" are put afterwards and so replace any process variables of
		// those names.
		allParameters.putAll(contextVariables);
		allParameters.put("currentDate", helper.dataFormat(LocalDateTime.now()));
		allParameters.put("runTime", runTime);

		String ingestTitleId = helper.generateMetadataAndIngestTitle(allParameters);
		LOGGER.debug(String.format("Title id is : %s", ingestTitleId));
		// A null, empty or whitespace id counts as failure, and then the variable named by titleId
		// is left untouched.
		if (StringUtils.isBlank(ingestTitleId)) {
			context.getContextInstance().setVariable(creationResult, "fail");
		} else {
			context.getContextInstance().setVariable(creationResult, "success");
			context.getContextInstance().setVariable(titleId, ingestTitleId);
		}
	}

	/**
	 * Returns the run time of the first schedule whose actualStartUtc and actualEndUtc are both
	 * non-blank text, as HH:mm:ss. Later schedules are ignored. It returns "" when "schedules" is
	 * absent or no schedule qualifies. A non-text node yields a null textValue, which isBlank
	 * treats as blank, so that schedule is skipped.
	 */
	private String getRunTimeFromEvent(JsonNode eventNode) {
		JsonNode schedulesNode = eventNode.get("schedules");
		if (schedulesNode == null) {
			return "";
		} 
		Iterator<JsonNode> schedulesIterator = schedulesNode.elements();
		while (schedulesIterator.hasNext()) {
			JsonNode schedule = schedulesIterator.next();
			if (schedule == null) {
				continue;
			}
			JsonNode actualStartUtcNode = schedule.get("actualStartUtc");
			JsonNode actualEndUtcNode = schedule.get("actualEndUtc");
			if (actualStartUtcNode == null || actualEndUtcNode == null || StringUtils.isBlank(actualStartUtcNode.textValue()) || StringUtils.isBlank(actualEndUtcNode.textValue()))
			{
				continue;
			}
			// LocalDateTime.parse rejects a zone suffix, so the "Z" is removed and both stamps are
			// compared as plain UTC times. A malformed stamp throws DateTimeParseException out of
			// execute.
			LocalDateTime actualStartUtc = LocalDateTime.parse(actualStartUtcNode.textValue().replace("Z", ""));
            LocalDateTime actualEndUtc = LocalDateTime.parse(actualEndUtcNode.textValue().replace("Z", ""));
            Duration duration = Duration.between(actualStartUtc,actualEndUtc);
            return formatDuring(duration.toMillis());
		}
		return "";
		
	}
	/**
	 * Splits milliseconds into hours, minutes and seconds. For example, 3,723,000 ms gives 1 hour
	 * with 123,000 left, then 2 minutes with 3,000 left, then 3 seconds, so the result is
	 * "01:02:03". Sub-second remainders are dropped, and hours do not wrap at 24, so 25 hours
	 * gives "25:00:00".
	 */
	public String formatDuring(long duration) {
	    long hours = duration / (1000 * 60 * 60);
	    long left = duration % (1000 * 60 * 60);
	    long minutes = left / (1000 * 60);
	    left = left % (1000 * 60);
	    long seconds = left / 1000;
	    
	    StringBuilder durationBuilder = new StringBuilder();
	    durationBuilder.append(String.format("%02d", hours)).append(":").append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));
	    return durationBuilder.toString();
	}

	public String getCreationResult() {
		return creationResult;
	}

	public void setCreationResult(String creationResult) {
		this.creationResult = creationResult;
	}

	public String getEventJson() {
		return eventJson;
	}

	public void setEventJson(String eventJson) {
		this.eventJson = eventJson;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

}
