/*
 * Creates or updates a MediaFirst location from workflow message fields. performOperation checks
 * that externalId and name are present, then builds a Location whose localized fields all share
 * one culture, defaulting to "en-us". A create request is sent directly. An update first fetches
 * "/v1/locations/{externalId}": a 404 falls back to create, any other failed lookup returns that
 * lookup response, and a found location is parsed and then updated. On success, both create and
 * update write an external ID to the "ouputExternalId" output. All exceptions are logged and
 * wrapped in MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.Location;
import com.ericsson.cms.mediafirst.util.JsonUtil;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateOrUpdateLocationMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateLocationMessageDispatcher.class));
	private static final String EXTERNAL_ID = "externalId";
	private static final String OWNER_ID = "ownerId";
	private static final String LOCATION_TYPE = "locationType";
	private static final String NAME = "name";
	private static final String ADDRESS = "address";
	private static final String DESCRIPTION = "description";
	private static final String CITY = "city";
	private static final String STATE = "state";
	private static final String COUNTTRY = "country";
	private static final String CULTURE = "culture";
	private static final String DEFAULT_CULTURE = "en-us";

	private static final String IS_UPDATE = "isUpdate";
	/**
	 * Downstream steps must read this exact key as spelled.
	 */
	private static final String OUTPUT_EXTERNAL_ID = "ouputExternalId";

	public CreateOrUpdateLocationMessageDispatcher() {
	}

	public CreateOrUpdateLocationMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try {
			// Both checks run before the location is built or any remote call is made.
			Util.validateRequired(workflowMessage, EXTERNAL_ID);
			Util.validateRequired(workflowMessage, NAME);

			boolean isUpdate = Util.getBooleanValue(workflowMessage, IS_UPDATE);
			Location location = buildLocation(workflowMessage);
			if (!isUpdate) {
				// create location
				return createLocation(workflowMessage, location);
			}

			String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);
			MediaFirstResponse mfDetailResponse = getMediaFirstRestClient()
					.getMFResourceById("/v1/locations/%s", externalId);

			// A null result does not match here, so it goes on to the update path rather than the
			// not-found handling.
			if (Boolean.FALSE.equals(mfDetailResponse.getResult())) {
				// handle Not found
				return this.handleLocationNonexistence(workflowMessage, mfDetailResponse, location);
			}

			// update location
			return updatePackage(workflowMessage, mfDetailResponse, location);

		} catch (Exception e) {
			String nackMsg = "An error occurs during the creating or updating Location," + e.getMessage();
			logger.error(nackMsg, e);
			throw new MediaFirstRunTimeException(nackMsg, e);
		}
	}

	private WorkflowMessage handleLocationNonexistence(WorkflowMessage workflowMessage,
			MediaFirstResponse mfDetailResponse, Location location) throws Exception {
		// Only a 404 leads to creation; e.g. a 500 lookup returns its own response as the reply.
		if (mfDetailResponse.getStatusCode() == Status.NOT_FOUND.getStatusCode()) {
			// create new location
			return createLocation(workflowMessage, location);
		} else {
			return buildResponse(workflowMessage, mfDetailResponse);
		}
	}

	/**
	 * The fetched body must parse as a Location. If it does not, the reply is a nack with the raw
	 * body appended and the mfRequestId attached. The output external ID is taken from the fetched
	 * record, not from the request.
	 */
	private WorkflowMessage updatePackage(WorkflowMessage workflowMessage, MediaFirstResponse mfDetailResponse,
			Location location) throws Exception {
		WorkflowMessage response = null;
		Location detailObj = this.parseJsonToObj(mfDetailResponse.getMessage());
		if (detailObj == null) {
			String errorMsg = "Parsing json failed" + mfDetailResponse.getMessage();
			response = generateNackMessage(workflowMessage, errorMsg);
			response.putValue("mfRequestId", mfDetailResponse.buildMfRequestId());
			return response;
		}

		// The update is sent with an empty query parameter map.
		final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
		String requestBody = JsonUtil.objectToJson(location);
		String requestUrl = String.format("/v1/locations/%s", location.getExternalId());
		MediaFirstResponse mfUpdateLocationResponse = getMediaFirstRestClient()
				.updateMFResource("Update location externalId: " + location.getExternalId(), requestUrl, requestBody,
						queryParams);
		// The ack or nack comes from the update response, and the output ID is added only when its
		// result is TRUE.
		response = buildResponse(workflowMessage, mfUpdateLocationResponse);
		if (Boolean.TRUE.equals(mfUpdateLocationResponse.getResult())) {
			response.putValue(OUTPUT_EXTERNAL_ID, detailObj.getExternalId());
		}
		return response;
	}

	private WorkflowMessage createLocation(WorkflowMessage workflowMessage, Location location) throws Exception {
		final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
		String requestBody = JsonUtil.objectToJson(location);

		MediaFirstResponse createLocationResponse = getMediaFirstRestClient()
				.createMFResource("Create location externalId: " + location.getExternalId(), "/v1/locations", requestBody,
						queryParams);

		WorkflowMessage response = buildResponse(workflowMessage, createLocationResponse);
		if (Boolean.TRUE.equals(createLocationResponse.getResult())) {
			// The new external ID is read back from the create response body. If it is blank, the
			// reply becomes a nack even though the remote create reported success.
			String externalId = getExternalId(createLocationResponse.getMessage());
			if (StringUtils.isBlank(externalId)) {
				String errorMsg = "The externalId from Mediafirst is empty!";
				response.setType(WorkflowMessage.MessageType.nack);
				response.putValue("error-message", errorMsg);
			} else {
				response.putValue(OUTPUT_EXTERNAL_ID, externalId);
			}

		}
		return response;
	}

	private String getExternalId(String message) {
		Location responseObj = this.parseJsonToObj(message);
		// A blank or unparseable body yields "", which the caller treats as a missing ID.
		String externalId = responseObj != null ? responseObj.getExternalId() : "";
		logger.debug("ExternalId = " + externalId);
		return externalId;
	}

	/**
	 * Returns null for a blank body or a JSON parse error; the error is logged, not thrown, so
	 * callers must check for null.
	 */
	private Location parseJsonToObj(String response) {
		Location responseObj = null;
		if (StringUtils.isBlank(response)) {
			return responseObj;
		}

		try {
			responseObj = new ObjectMapper().readValue(response, Location.class);
		} catch (JsonProcessingException e) {
			logger.error("Parsing Location failed," + e.getMessage(), e);
		}
		return responseObj;
	}

	/**
	 * Every localized field is written under the same culture, e.g. culture "fr-fr" puts the name,
	 * address and so on all under "fr-fr".
	 */
	public Location buildLocation(WorkflowMessage workflowMessage) {
		Location location = new Location();
		location.setExternalId(Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID));
		location.setLocationType(Util.getStringValueTrimmed(workflowMessage, LOCATION_TYPE));
		location.setOwnerId(Util.getStringValueTrimmed(workflowMessage, OWNER_ID));

		String culture = Util.getStringValueTrimmed(workflowMessage, CULTURE);
		// A missing or empty culture falls back to "en-us", so the localized setters always
		// receive a culture.
		if (StringUtil.isEmpty(culture)) {
			culture = DEFAULT_CULTURE;
		}
		location.setName(culture, Util.getStringValueTrimmed(workflowMessage, NAME));
		location.setAddress(culture, Util.getStringValueTrimmed(workflowMessage, ADDRESS));
		location.setDescription(culture, Util.getStringValueTrimmed(workflowMessage, DESCRIPTION));
		location.setCity(culture, Util.getStringValueTrimmed(workflowMessage, CITY));
		location.setState(culture, Util.getStringValueTrimmed(workflowMessage, STATE));
		location.setCountry(culture, Util.getStringValueTrimmed(workflowMessage, COUNTTRY));
		return location;
	}

}
