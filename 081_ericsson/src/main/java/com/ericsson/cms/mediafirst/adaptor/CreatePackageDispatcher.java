/*
 * Creates a package from workflow message fields through the REST client and, when creation
 * reports success, copies the new package id from the JSON reply into mfPackageId. Only name is
 * required; isAdult comes from the raw parameter's string form, and a null network id becomes an
 * empty string. A blank id in the reply turns the response into a nack with an error message. Any
 * exception, including a parse error, is logged and rethrown as a plain RuntimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.CreateOrUpdatePackage;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreatePackageDispatcher extends AbstractMediaFirstMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreatePackageDispatcher.class));

    public CreatePackageDispatcher() {
    }

    public CreatePackageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, new String[] { PackageOrSubsProperties.NAME.value() });
            String  name = Util.getStringValueTrimmed(workflowMessage,
                    PackageOrSubsProperties.NAME.value());
            String description = Util
                    .getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.DESCRIPTION.value());
            String culture = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.CULTURE.value());
            Object isAdultParam = workflowMessage.getParameterValue(PackageOrSubsProperties.ISADULT.value());
            String networkId = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.NETWORKID.value());
            boolean isAdult = false;
            if (isAdultParam != null)
            {
                // Boolean.valueOf on the string gives true only for "true" in any letter case; "1"
                // or "yes" give false.
                isAdult = Boolean.valueOf(isAdultParam.toString());
            }
            
            logger.debug("isAdult:" + isAdult);
            CreateOrUpdatePackage packageRequest = new CreateOrUpdatePackage(culture, name, description);
            packageRequest.setIsAdult(isAdult);
            packageRequest.setNetworkId(networkId != null ? networkId : "");

            MediaFirstResponse mfResponse = this
                    .getMediaFirstRestClient().createPackage(packageRequest);
            WorkflowMessage response = buildResponse(workflowMessage, mfResponse);
            if (mfResponse.getResult()) {
                // A body Jackson cannot parse makes readValue throw, so the catch below rethrows
                // instead of returning a nack.
                CreateOrUpdatePackage responseObj = new ObjectMapper().readValue(mfResponse.getMessage(), CreateOrUpdatePackage.class);
                String packageId = responseObj.getId();
                
                logger.debug("packageID = " + packageId);
                if (StringUtils.isBlank(packageId)) {
                    String errMsg = "The packageId from Mediafirst is empty!";
                    response.setType(WorkflowMessage.MessageType.nack);
                    response.putValue("error-message", errMsg);
                } else {
                    // The id is stored under mfPackageId, the key the package-offer dispatchers
                    // require.
                    response.putValue("mfPackageId", packageId);
                }
            }
            return response;
        } catch (Exception e) {
            String nackMsg = "An error occurs during Package creation." + e.getMessage();
            logger.error(nackMsg, e);
            throw new RuntimeException(nackMsg, e);
        }

    }

}
