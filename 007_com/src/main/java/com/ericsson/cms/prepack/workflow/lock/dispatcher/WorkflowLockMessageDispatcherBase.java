/*
 * Base for workflow dispatchers that lock or unlock named resources. send turns an incoming
 * message into a WorkflowMessage, hands it to the subclass's generateResponse, and marshals the
 * reply back into an HTTP XML payload. Helpers build lock names from provider and asset ids or
 * from content file names, and take a file name from an asset's locator URI. Others derive the
 * lock owner from a message and acquire a lock through the WorkflowLockManager singleton, retrying
 * at a configured interval. Lock settings come from WorkflowLockProperties.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockManager;
import com.ericsson.cms.prepack.workflow.lock.properties.WorkflowLockProperties;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.File;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class WorkflowLockMessageDispatcherBase extends AbstractDispatcher {
    private static Logger logger = Logger.getLogger(WorkflowLockMessageDispatcherBase.class);
    /**
     * XPath of the asset field whose value is a locator path; getAssetFileName keeps only its
     * final component.
     */
    private static final String URI_XPATH = "/Fields/Content/Locator/Uri";
    
    public WorkflowLockMessageDispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Runs in three stages with different failure handling: an unparseable request raises
     * DispatcherException, a RuntimeException from generateResponse becomes a nack reply carrying
     * the error text, and a failure while marshalling the reply raises DispatcherException again.
     */
    @Override
    public IMessage send(IMessage request) throws DispatcherException {
        WPCLConverter converter = new WPCLConverter();
        WorkflowMessage message = null;
        WorkflowMessage response = null;
        try {
            message = converter.convert(request);
        } catch (Exception e1) { // convert to Workflow message fail, the originRequest is not in a correct format
            String errMsg = "Could not parse the message";
            DispatcherException efe = new DispatcherException(errMsg, e1);
            throw efe;
        }
        try {
            response = this.generateResponse(message);
        } catch (RuntimeException e) { // failed to lock/unlock, send err msg
            logger.error("Error generateResponse: ", e);
            String errorMessage = "Failed to perform operation, error: " + e.getLocalizedMessage();
            // Only RuntimeException is caught here, so an Error from generateResponse still
            // escapes send.
            response = this.generateNackMessage(message, errorMessage);
        }
        // convert back to workflow message response
        try {
            Document docResponse = Marshaller.newMarshaller().marshal(response);
            HTTPPayload httpPayload = new HTTPPayload(XMLDocumentUtility.convertToString(docResponse));
            HTTPMessage responseMsg = new HTTPMessage(httpPayload);
            return responseMsg;
        } catch (Exception e) {
            String errMsg = "Could not parse the message";
            DispatcherException efe = new DispatcherException(errMsg, e);
            throw efe;
        }

    }

    protected WorkflowMessage generateNackMessage(WorkflowMessage message, String msg) {
        // A null message still yields a nack, with a placeholder UID and a null key.
        Object uid = (message != null) ? message.getMessageUID() : new MessageUIDImpl("Unknown UID");
        IMessageKey key = (message != null) ? message.getKey() : null;

        WorkflowMessage response = new WorkflowMessage((IMessageUID) uid, key, WorkflowMessage.MessageType.nack);
        response.putValue("error-message", msg);
        return response;
    }

    protected String getLockFileDirectory() {
        return WorkflowLockProperties.getProperty("lockFileDir");
    }
    
    /**
     * Title locks are named per provider and asset, e.g. provider P1 and asset A9 give
     * TITLE_P1_A9; content locks use the CONTENT_ prefix, so the two kinds never share a name.
     */
    protected String getTitleLockFileName(String providerId, String assetId) {
        return "TITLE_"+providerId + "_"+assetId;
    }
    
    protected String getContentFileLockFileName(String contentFileName) {
        return "CONTENT_"+contentFileName;
    }

    protected String getAssetFileName(Asset asset) {
        Field fileNameField = asset.getFirstField(URI_XPATH);
        if (fileNameField != null && fileNameField.getValue() != null) {
            String fileNameValue = fileNameField.getValue();
            // The split uses the platform separator: with '/' the value /in/movie.ts yields
            // movie.ts, and a value without a separator is returned whole. Null is returned when
            // the field or its value is missing.
            int pathSeperaterIndex = fileNameValue.lastIndexOf(File.separator);
            if (pathSeperaterIndex < 0) {
                return fileNameValue;
            }
            return fileNameValue.substring(pathSeperaterIndex + 1, fileNameValue.length());
        }
        return null;
    }
    
    /**
     * The owner comes from an owner parameter of the form workorderId,tokenId, e.g. ' wo7 , t3 '
     * gives workorder wo7 and token t3 after trimming; without that parameter the message origin
     * and key are used. Any other number of comma parts, or an empty part, yields null.
     */
    protected LockOwer getOwner(WorkflowMessage message) {
        String customOwner = (String)message.getParameterValue("owner");
        String workorderId = "";
        String tokenId = "";
        if(customOwner == null || customOwner.isEmpty()) {
            workorderId = message.getOrigin().toString();
            tokenId = message.getKey().toString();
        } else {
            String[] tokens = customOwner.split(",");
            if(tokens.length == 2) {
                workorderId = tokens[0].trim();
                tokenId = tokens[1].trim();
            }
        }
        if(workorderId.isEmpty() || tokenId.isEmpty()) {
            return null;
        }
        return new LockOwer(tokenId,workorderId);
        
    }
    
    protected boolean requestLock(String lockName, LockOwer owner) {
        // The lease is configured in minutes and passed on in seconds, e.g. 5 becomes 300; the
        // retry pause is configured in seconds and turned into milliseconds. A missing or
        // non-numeric property throws NumberFormatException here, before the retry loop starts.
        long releasePeriodInSec = Long.valueOf(WorkflowLockProperties.getProperty("releaseLockTimerPeriodMinute"))*60;
        long retryInMills = Long.valueOf(WorkflowLockProperties.getProperty("lock.acquire.retry"))*1000;
        boolean lockAcquired = false;
        // Keeps retrying while another owner holds the lock; any exception, including an interrupt
        // during the sleep, ends the loop and returns false.
        while (!lockAcquired) {
            try {
                lockAcquired = WorkflowLockManager.getInstance().lock(lockName, owner, releasePeriodInSec);
                if (!lockAcquired) {
                    Thread.sleep(retryInMills); // wait for the configured retry interval and retry
                    continue;
                }
            } catch (Exception e) {
                logger.error("Error occurs when acquiring lock, " + e.getMessage());
                break;
            }
            break;
        }
        return lockAcquired;
    }

    /**
     * Subclasses do the lock or unlock work and build the reply; a RuntimeException they throw is
     * turned into a nack by send.
     */
    abstract protected WorkflowMessage generateResponse(WorkflowMessage message);

}
