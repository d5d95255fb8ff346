/*
 * Turns a workflow message into a package request and either creates a new package or updates an
 * existing one through the media-first REST client. performOperation reads the message fields into
 * one CreateOrUpdatePackage and routes by mfPackageId. An empty id goes straight to createPackage.
 * Otherwise the package is looked up by id: a 404 also leads to createPackage, any other failed
 * lookup is returned as is, and a lookup that did not report false leads to updatePackage. Create
 * and update both parse JSON bodies with parseJsonToObj and put the package id into
 * outputMFPackageId on success, and any exception is logged and rethrown as
 * MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdatePackage;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateOrUpdatePackageDispatcher extends AbstractMediaFirstMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdatePackageDispatcher.class));

    public CreateOrUpdatePackageDispatcher() {
    }

    public CreateOrUpdatePackageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        String id = "";
        try {
            // Only the name is required; every other field read below may be absent from the
            // message.
            Util.validateRequired(workflowMessage, new String[] { PackageOrSubsProperties.NAME.value() });
            id = Util.getStringValueTrimmed(workflowMessage, "mfPackageId");
            String description = Util.getStringValueTrimmed(workflowMessage,
                    PackageOrSubsProperties.DESCRIPTION.value());
            String culture = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.CULTURE.value());
            // isAdult is read as a raw object rather than a trimmed string and converted through
            // toString, so Boolean.parseBoolean gives true only for "true" in any letter case;
            // "yes" or "1" give false.
            Object isAdultParam = workflowMessage.getParameterValue(PackageOrSubsProperties.ISADULT.value());
            String networkId = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.NETWORKID.value());
            String name = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.NAME.value());
            boolean isAdult = false;
            if (Objects.nonNull(isAdultParam)) {
                isAdult = Boolean.parseBoolean(isAdultParam.toString());
            }

            logger.debug("isAdult:" + isAdult);
            CreateOrUpdatePackage packageRequest = new CreateOrUpdatePackage(culture, name, description);
            packageRequest.setIsAdult(isAdult);
            // A null network id is sent as an empty string.
            packageRequest.setNetworkId(networkId != null ? networkId : "");

            // An empty id means no existing package is known, so a new one is created without a
            // lookup.
            if (StringUtil.isEmpty(id)) {
                return createPackage(workflowMessage, packageRequest);
            } else {
                // The lookup fills the template "/v1/packages/%s" with the id; its result decides
                // between create, update or returning the lookup failure.
                MediaFirstResponse mfDetailResponse = this
                        .getMediaFirstRestClient().getMFResourceById("/v1/packages/%s", id);
                // Boolean.FALSE.equals is true only for an explicit false, so a null result does
                // not count as a failure and goes on to updatePackage.
                if (Boolean.FALSE.equals(mfDetailResponse.getResult())) {
                    return handlePackageNonexistence(workflowMessage, mfDetailResponse, packageRequest);
                }
                return updatePackage(workflowMessage, mfDetailResponse, packageRequest);
            }

        } catch (Exception e) {
            // The cause's message is appended right after the comma with no space.
            String nackMsg = "An error occurs during the creating or updating Package," + e.getMessage();
            logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
        }
    }

    /**
     * A 404 from the lookup means the id is unknown to the service, so the package is created
     * instead; any other failed status is returned as the response built from the lookup.
     */
    private WorkflowMessage handlePackageNonexistence(WorkflowMessage workflowMessage,
            MediaFirstResponse mfDetailResponse, CreateOrUpdatePackage packageRequest)
            throws MediaFirstAdaptorException {
        if (mfDetailResponse.getStatusCode() == 404) {
            return createPackage(workflowMessage, packageRequest);
        } else {
            return buildResponse(workflowMessage, mfDetailResponse);
        }
    }

    /**
     * Parses the lookup body and sends the update to the id taken from that body, not to the id in
     * the message. A body that can't be parsed gives a nack whose text is "Parsing json failed"
     * followed directly by the raw body, carrying the lookup's request id.
     */
    private WorkflowMessage updatePackage(WorkflowMessage workflowMessage, MediaFirstResponse mfDetailResponse,
            CreateOrUpdatePackage packageRequest) throws MediaFirstAdaptorException {
        WorkflowMessage response = null;
        CreateOrUpdatePackage detailObj = parseJsonToObj(mfDetailResponse.getMessage());
        if (detailObj == null) {
            String errorMsg = "Parsing json failed" + mfDetailResponse.getMessage();
            response = generateNackMessage(workflowMessage, errorMsg);
            response.putValue("mfRequestId", mfDetailResponse.buildMfRequestId());
            return response;
        }

        // The isAdult value from the message is replaced with the stored value, so an update keeps
        // the existing adult setting.
        packageRequest.setIsAdult(detailObj.getIsAdult());
        MediaFirstResponse mfUpdatePackageResponse = this
                .getMediaFirstRestClient().updatePackage(detailObj.getId(), packageRequest);
        // outputMFPackageId is added only when the update result is TRUE; otherwise the built
        // response is returned without it.
        response = buildResponse(workflowMessage, mfUpdatePackageResponse);
        if (Boolean.TRUE.equals(mfUpdatePackageResponse.getResult())) {
            response.putValue("outputMFPackageId", detailObj.getId());
        }
        return response;
    }

    /**
     * When creation reports TRUE, the reply body is parsed for the new id. A blank body, an
     * unparsable body or a blank id turns the response into a nack with an error-message, and a
     * valid id goes into outputMFPackageId. A false or null result returns the built response with
     * no id.
     */
    private WorkflowMessage createPackage(WorkflowMessage workflowMessage, CreateOrUpdatePackage packageRequest)
            throws MediaFirstAdaptorException {
        MediaFirstResponse createPackageResponse = getMediaFirstRestClient()
                .createPackage(packageRequest);
        WorkflowMessage response = buildResponse(workflowMessage, createPackageResponse);
        if (Boolean.TRUE.equals(createPackageResponse.getResult())) {
            CreateOrUpdatePackage responseObj = parseJsonToObj(createPackageResponse.getMessage());
            String packageId = responseObj != null ? responseObj.getId() : "";

            logger.debug("packageID = " + packageId);
            if (StringUtils.isBlank(packageId)) {
                String errorMsg = "The packageId from Mediafirst is empty!";
                response.setType(WorkflowMessage.MessageType.nack);
                response.putValue("error-message", errorMsg);
            } else {
                response.putValue("outputMFPackageId", packageId);
            }
        }
        return response;
    }
    
    /**
     * Returns null for a blank string or for JSON that Jackson can't map to CreateOrUpdatePackage.
     * The parse error is logged, not thrown, so every caller must check for null. A new
     * ObjectMapper is built on each call.
     */
    private CreateOrUpdatePackage parseJsonToObj(String response){
        CreateOrUpdatePackage responseObj = null;
        if(StringUtils.isBlank(response)){
            return responseObj;
        }
        
        try {
            responseObj = new ObjectMapper()
                    .readValue(response, CreateOrUpdatePackage.class);
        } catch (JsonProcessingException ex) {
            logger.error("Parsing createPackageResponse failed," + ex.getMessage(), ex);
        }
        
        return responseObj;
    }

}
