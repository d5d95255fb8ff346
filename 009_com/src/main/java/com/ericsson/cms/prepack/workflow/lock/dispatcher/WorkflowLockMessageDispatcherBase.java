package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockManager;
import com.ericsson.cms.prepack.workflow.lock.properties.WorkflowLockProperties;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Shared plumbing for lock dispatchers: message conversion, nack generation, lock naming and owner
 * derivation.
 */
public abstract class WorkflowLockMessageDispatcherBase extends AbstractDispatcher {
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(WorkflowLockMessageDispatcherBase.class));

    /**
     * Xpath of the content file locator of an asset
     */
    private static final String URI_XPATH = "/Fields/Content/Locator/Uri";

    public static final String DEFAULT_SPEC_ALIAS = "CL1_1";
    /**
     * Response parameter name to indicate the lock has been acquired or not
     */
    protected static final String PARAM_ACQUIRED = "acquired";
    /**
     * Response parameter name to indicate the lock has been released or not
     */
    protected static final String PARAM_RELEASED = "released";

    public WorkflowLockMessageDispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /* (non-Javadoc)
     * @see com.sysavio.workflow.adaptor.dispatcher.IDispatcher#send(com.sysavio.workflow.message.IMessage)
     */
    @Override
    public IMessage send(IMessage request) throws DispatcherException {
        WPCLConverter converter = new WPCLConverter();
        WorkflowMessage message = null;
        WorkflowMessage response;

        try {
            message = converter.convert(request);
        } catch (Exception e1) {
            String errMsg = "Could not parse the message";
            throw new DispatcherException(errMsg, e1);
        }

        try {
            // Runtime failures in subclasses are turned into a nack carrying the error text rather
            // than propagated. Only parse and marshal errors become DispatcherException.
            response = this.generateResponse(message);
        } catch (RuntimeException e) {
            logger.error("Error generateResponse: ", e);
            String errorMessage = "Failed to perform operation, error: " + e.getLocalizedMessage();
            response = this.generateNackMessage(message, errorMessage);
        }

        Document docResponse;
        try {
            docResponse = Marshaller.newMarshaller().marshal(response);
            HTTPPayload httpPayload = new HTTPPayload(XMLDocumentUtility.convertToString(docResponse));
            return new HTTPMessage(httpPayload);
        } catch (Exception e) {
            String errMsg = "Could not parse the message";
            throw new DispatcherException(errMsg, e);
        }
    }

    protected abstract com.sysavio.workflow.message.WorkflowMessage generateResponse(com.sysavio.workflow.message.WorkflowMessage request);

    /**
     * Default implementation for generating the NACK message. It sets the human-readable "error-message" response parameter with the
     * textual body of the exception.
     * 
     * @param message
     *            is the request message
     * @param msg
     *            is a string describing the error condition
     * @return a NACK message
     */
    protected WorkflowMessage generateNackMessage(WorkflowMessage message, String msg) {
        Object o = null;
        IMessageKey key;
        WorkflowMessage response;
        // A null request still produces a nack, with the placeholder UID "Unknown UID" and a null
        // key.
        o = message != null ? message.getMessageUID() : new MessageUIDImpl("Unknown UID");
        key = message != null ? message.getKey() : null;
        response = new WorkflowMessage((IMessageUID) o, key, WorkflowMessage.MessageType.nack);
        response.putValue("error-message", msg);
        return response;
    }

    /**
     * @return the lock file dir
     */
    protected String getLockFileDirectory() {
        return WorkflowLockProperties.getProperty("lockFileDir");
    }

    /**
     * Get title lock key, ex: TITLE_providerId_assetId
     * 
     * @param providerId
     * @param assetId
     * @return name of lock file
     */
    protected String getTitleLockFileName(String providerId, String assetId) {
        StringBuilder buf = new StringBuilder(100);
        buf.append("TITLE").append("_").append(providerId).append("_").append(assetId);

        return buf.toString();
    }

    /**
     * Get title lock key with fixed naming rule, ex: TITLE_value1_value2
     * @param identifierValues a list of identifier value
     * @return name of lock file
     */
    protected String getTitleLockFileName(List<String> identifierValues) {
        StringBuilder buf = new StringBuilder("TITLE_");

        for (String idValue : identifierValues) {
            buf.append(idValue).append("_");
        }
        String result = buf.toString();
        // This strips the trailing underscore. For example, [A3, B7] gives "TITLE_A3_B7_" and
        // returns "TITLE_A3_B7". An empty list returns "TITLE".
        return result.substring(0, result.lastIndexOf('_'));

    }

    /**
     * Get contentFile lock key, ex: CONTENT_fileName
     * 
     * @param contentFileName
     * @return name of lock file
     */
    protected String getContentFileLockFileName(String contentFileName) {
        StringBuilder buf = new StringBuilder("CONTENT");
        buf.append("_").append(contentFileName);

        return buf.toString();
    }

    /**
     * Find the name of content file of specified asset.
     * 
     * @param asset
     *            target asset
     * @return the file name, or null if the asset has no content locator
     */
    protected String getAssetFileName(Asset asset) {
        // there is only one field for a given xpath
        Field fileNameField = asset.getFirstField(URI_XPATH);

        if (fileNameField != null && fileNameField.getValue() != null) {
            String fileNameValue = fileNameField.getValue();
            // Only File.separator of the running platform is recognised, so a path using the other
            // separator style is returned whole.
            int pathSeperaterIndex = fileNameValue.lastIndexOf(File.separator);
            if (pathSeperaterIndex < 0)
                return fileNameValue;
            else
                return fileNameValue.substring(pathSeperaterIndex + 1, fileNameValue.length());
        } else {
            return null;
        }
    }

    /**
     * Find the source ID and message key from the original message to generate unique lock ower id
     * 
     * @param message
     * @return a workOrder id and message key Id
     */
    protected LockOwer getOwner(WorkflowMessage message) {
        // allow for a custom owner key which contains two comma seperated strings
        String customOwner = (String) message.getParameterValue("owner");
        String workorderId = "";
        String tokenId = "";

        if (customOwner == null || customOwner.isEmpty()) {
            // Without a custom owner, the owner is derived from the message origin and key.
            workorderId = message.getOrigin().toString();
            tokenId = message.getKey().toString();
        } else {
            // A custom owner must be exactly "workorderId,tokenId". Any other number of parts
            // leaves both ids empty, and the method returns null.
            String tokens[] = customOwner.split(",");
            if (tokens.length == 2) {
                workorderId = tokens[0].trim();
                tokenId = tokens[1].trim();
            }
        }

        // A null owner means no owner could be determined, for example when a trimmed token is
        // empty.
        if (workorderId.isEmpty() || tokenId.isEmpty())
            return null;

        return new LockOwer(tokenId, workorderId);
    }

    /**
     * Acquire a lock for a given file
     * 
     * @param lockName
     *            is the file name including path to lock
     * @return true if and only if the lock has been successfully acquired, false otherwise
     */
    protected boolean requestLock(String lockName, LockOwer owner) {
        boolean lockAcquired = false;
        // Both property values are parsed on every call. A missing or non-numeric value throws
        // NumberFormatException before any lock attempt. Example: a 5 minute release period gives
        // 300 seconds, and a retry of 2 gives 2000 ms.
        long releasePeriodInSec = 60L * Long.parseLong(WorkflowLockProperties.getProperty("releaseLockTimerPeriodMinute"));
        long retryInMills = 1000L * Long.parseLong(WorkflowLockProperties.getProperty("lock.acquire.retry"));

        // This retries with no upper bound while the lock is held elsewhere, so the calling thread
        // can block indefinitely.
        while (!lockAcquired) {
            try {
                lockAcquired = WorkflowLockManager.getInstance().lock(
                    lockName,
                    owner,
                    releasePeriodInSec);
                if (!lockAcquired) {
                    Thread.sleep(retryInMills);
                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                logger.error("Error occurs when acquiring lock, " + e.getMessage());
                break;
            }
        }
        return lockAcquired;
    }

    /**
     * Release a lock for a given file
     * 
     * @param lockName
     *            is the file name including path to lock
     * @return true if and only if the lock has been successfully released, false otherwise
     */
    protected boolean requestUnlock(String lockName, LockOwer owner) {
        return WorkflowLockManager.getInstance().unlock(lockName, owner);
    }
}
