/*
 * Workflow dispatcher that submits an upload job like the plain upload dispatcher but passes on
 * every transfer setting found in the request. generateResponse checks the five required keys and
 * reads each setting as a trimmed string. When the request lacks operation, target rate or minimum
 * rate, it takes them from the dispatcher configuration. It builds the job definition with all
 * values in their positions, submits it with this class's loader as the thread's context loader,
 * and acks with a fresh UUID cookie as transferId plus the returned job ID. main submits one fixed
 * job to a local endpoint.
 */
package com.ericsson.cms.devices.dispatcher;

import com.ericsson.cms.devices.aspera.types.SubmitRequest;
import com.ericsson.cms.devices.aspera.types.SubmitResponse;
import com.ericsson.cms.devices.aspera.util.Util;
import com.ericsson.cms.devices.jobnetservice.JobNETServiceClient;
import com.ericsson.cms.devices.jobnetservice.JobNETServicePort;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Dispatch upload message to Solrafen server with transmission settings.
 * Not all parameters are required, default value will be used
 * if parameter not provided in the message
 * mandatory for this message:
 * - userName, password
 * - address
 * - localPath
 * - remotePath
 * others:
 * - sshPort
 * - udpPort
 * - operation
 * - targetRate
 * - minimumRate - Kbps
 * - datagramSize
 * - autoDetectPathMTU - boolean
 * - createPath - boolean
 * - remoteCapacity
 * - localCapacity
 * - autoDetectCapacity
 * - privateDataKey
 * - policy -  LinkPolicy
 * - targetRateAsPercent
 * - minimumRateAsPercent
 * - bandwidthCap - Kbps
 * - lockPolicy
 * - lockTargetRate
 * - lockMinimumRate
 * - keyPath
 * - retryCount
 * - retryBaseInterval
 * - retryMaximumInterval
 * - encryptionCipher - EncryptionCipher
 *
 */
public class SolrafenUploadWithSettingsMessageDispatcher extends SolrafenMessageDispatcher {
    /**
     * Message keys; only password, userName, address, localPath and remotePath are checked as
     * required.
     */
    private static final String PASSWORD = "password";
    private static final String USER_NAME = "userName";
    private static final String REMOTE_PATH = "remotePath";
    private static final String LOCAL_PATH = "localPath";
    private static final String IP_ADDRESS = "address";
    private static final String RESUME = "resumeCheck";
    private static final String SSH_PORT = "sshPort";
    private static final String UDP_PORT = "udpPort";
    private static final String OPERATION = "operation";
    private static final String TARGET_RATE = "targetRate";
    private static final String MINIMUM_RATE = "minimumRate";
    private static final String DATAGRAM_SIZE = "datagramSize";
    private static final String AUTO_DETECT_PATH_MTU = "autoDetectPathMTU";
    private static final String CREATE_PATH = "createPath";
    private static final String REMOTE_CAPACITY = "remoteCapacity";
    private static final String LOCAL_CAPACITY = "localCapacity";
    private static final String AUTO_DETECT_CAPACITY = "autoDetectCapacity";
    private static final String PRIVATE_DATA_KEY = "privateDataKey";
    private static final String POLICY = "policy";
    private static final String TARGET_RATE_AS_PERCENT = "targetRateAsPercent";
    private static final String MINIMUM_RATE_AS_PERCENT = "minimumRateAsPercent";
    private static final String BANDWIDTH_CAP = "bandwidthCap";
    private static final String LOCK_POLICY = "lockPolicy";
    private static final String LOCK_TARGET_RATE = "lockTargetRate";
    private static final String LOCK_MINIMUM_RATE = "lockMinimumRate";
    private static final String KEY_PATH = "keyPath";
    private static final String RETRY_COUNT = "retryCount";
    private static final String RETRY_BASE_INTERVAL = "retryBaseInterval";
    private static final String RETRY_MAXIMUM_INTERVAL = "retryMaximumInterval";
    private static final String ENCRYPTION_CIPHER = "encryptionCipher";

    IDestination destination = null;
    private Logger logger = Logger.getLogger(SolrafenUploadWithSettingsMessageDispatcher.class);

    public SolrafenUploadWithSettingsMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
        this.destination = destination;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {

        // Only these five are validated; every other key may be absent from the request.
        Util.validateRequired(request, PASSWORD, USER_NAME, IP_ADDRESS, LOCAL_PATH, REMOTE_PATH);
        String password = Util.getStringValueTrimmed(request, PASSWORD);
        String userName = Util.getStringValueTrimmed(request, USER_NAME);
        String ip = Util.getStringValueTrimmed(request, IP_ADDRESS);
        String localPath = Util.getStringValueTrimmed(request, LOCAL_PATH);
        String remotePath = Util.getStringValueTrimmed(request, REMOTE_PATH);
        String resume = Util.getStringValueTrimmed(request, RESUME);
        // Apart from the three handled below, the optional settings go into the job order exactly
        // as read, with no default applied here.
        String sshPort = Util.getStringValueTrimmed(request, SSH_PORT);
        String udpPort = Util.getStringValueTrimmed(request, UDP_PORT);
        String operation = Util.getStringValueTrimmed(request, OPERATION);
        String targetRate = Util.getStringValueTrimmed(request, TARGET_RATE);
        String minimumRate = Util.getStringValueTrimmed(request, MINIMUM_RATE);
        String datagramSize = Util.getStringValueTrimmed(request, DATAGRAM_SIZE);
        String autoDetectPathMTU = Util.getStringValueTrimmed(request, AUTO_DETECT_PATH_MTU);
        String createPath = Util.getStringValueTrimmed(request, CREATE_PATH);
        String remoteCapacity = Util.getStringValueTrimmed(request, REMOTE_CAPACITY);
        String localCapacity = Util.getStringValueTrimmed(request, LOCAL_CAPACITY);
        String autoDetectCapacity = Util.getStringValueTrimmed(request, AUTO_DETECT_CAPACITY);
        String privateDataKey = Util.getStringValueTrimmed(request, PRIVATE_DATA_KEY);
        String policy = Util.getStringValueTrimmed(request, POLICY);
        String targetRateAsPercent = Util.getStringValueTrimmed(request, TARGET_RATE_AS_PERCENT);
        String minimumRateAsPercent = Util.getStringValueTrimmed(request, MINIMUM_RATE_AS_PERCENT);
        String bandwidthCap = Util.getStringValueTrimmed(request, BANDWIDTH_CAP);
        String lockPolicy = Util.getStringValueTrimmed(request, LOCK_POLICY);
        String lockTargetRate = Util.getStringValueTrimmed(request, LOCK_TARGET_RATE);
        String lockMinimumRate = Util.getStringValueTrimmed(request, LOCK_MINIMUM_RATE);

        String keyPath = Util.getStringValueTrimmed(request, KEY_PATH);
        String retryCount = Util.getStringValueTrimmed(request, RETRY_COUNT);
        String retryBaseInterval = Util.getStringValueTrimmed(request, RETRY_BASE_INTERVAL);
        String retryMaximumInterval = Util.getStringValueTrimmed(request, RETRY_MAXIMUM_INTERVAL);
        String encryptionCipher = Util.getStringValueTrimmed(request, ENCRYPTION_CIPHER);

        // The fallback applies only when the value is null. For example, a request without
        // targetRate takes the configured targetRateKbps, while a targetRate in the request wins
        // over the configuration. The two rate keys in the configuration differ from the message
        // keys.
        IDispatcherConfiguration configuration = getConfiguration();
        if (operation == null)
            operation = configuration.getParameterValue(OPERATION);
        if(targetRate==null)
            targetRate = configuration.getParameterValue("targetRateKbps");
        if(minimumRate==null)
            minimumRate = configuration.getParameterValue("minimumRateKbps");
        // Logs the effective values after the fallback, whichever source they came from.
        logger.debug("Using operation="+operation+", targetRate="+targetRate+", minimumRate="+minimumRate);

        SubmitResponse resp = null;
        ClassLoader cl = null;
        String cookie = "";
        try {
            // The caller's context class loader is saved and swapped for this class's loader while
            // the client is created and used; the finally block puts it back on every path.
            cl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

            JobNETServicePort client = new JobNETServiceClient().getJobNETServiceImpl(getDestinationURL());
            SubmitRequest jobRequest = new SubmitRequest();
            jobRequest.setType("Solrafen.IScpTransfer");
            // The same random UUID goes into the job definition and into the ack's transferId.
            cookie = UUID.randomUUID().toString();
            // Arguments follow the 33-position order used by the plain upload dispatcher: the
            // cookie third, then transport settings and resume, the local path array twelfth, and
            // operation thirteenth. Rate and lock settings follow, then the address twenty-fourth,
            // SSH port, credentials, key path and the remote path array twenty-ninth. The retry
            // settings and cipher come last. Each path is wrapped as a one-element array, so one
            // request names one local and one remote path.
            String jobOrder = createIScpTransferString(null, null, cookie, udpPort, datagramSize, autoDetectPathMTU, createPath, resume, remoteCapacity, localCapacity, autoDetectCapacity, new String[]{localPath}, operation, privateDataKey,
                        policy, targetRate, targetRateAsPercent, minimumRate, minimumRateAsPercent, bandwidthCap,
                        lockPolicy, lockTargetRate, lockMinimumRate, ip, sshPort, userName, password, keyPath,
                        new String[]{remotePath}, retryCount, retryBaseInterval, retryMaximumInterval, encryptionCipher);

            jobRequest.setDefinition(jobOrder);
            try {
                resp = client.submit(jobRequest);
            } catch (Exception e) {
                // The log names the local path. The wrapped exception then reaches the outer
                // catch, which rethrows RuntimeExceptions as they are and wraps anything else.
                logger.error("Failed to upload file " + localPath + " : " + e.getMessage(), e);
                throw new RuntimeException(e);
            }
        } catch (Exception ex) {
            throw ex instanceof RuntimeException ? (RuntimeException) ex : new RuntimeException(ex);
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }

        String jobID = "";
        // resp is null here only if submit returned null; the ack then carries an empty jobID.
        if (resp != null) {
            jobID = resp.getJobResult().getID();
        }

        // The ack is built from the request and adds transferId and jobID.
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue("transferId", cookie); // this is the cookie in the job xml
        response.putValue("jobID", jobID); // the job ID in the return message

        return response;
    }

    /**
     * Standalone entry that submits one fixed push job with no cookie to a job service on a local
     * port. It reads no settings or configuration and discards the response.
     */
    public static void main(String[] args) {

        String url = "http://127.0.0.1:40001/services/soap/JobNET-200601";
        JobNETServiceClient ajsc = new JobNETServiceClient();
        JobNETServicePort client = ajsc.getJobNETServiceImpl(url);
        SubmitResponse resp = null;

        SubmitRequest jobRequest = new SubmitRequest();

        jobRequest.setType("Solrafen.IScpTransfer");
        
        String req = SolrafenMessageDispatcher.createIScpTransferString(null, null, null
                , null, null, null, null, null, null, null
                , null, new String[]{"C:\\Users\\user\\Pictures\\Viagem EUA\\P1010110.JPG"}, "Push", null, null, "100", null, null, null, null
                , null, null, null, "demo.asperasoft.com", null, "solrafen", "PASSWORD_PLACEHOLDER"
                , null, new String[]{"solrafen-test-dir-large/100MB"}, null, null, null, null);

        jobRequest.setDefinition(req);
        try {
                resp = client.submit(jobRequest);
        } catch (Exception e) {
                throw new RuntimeException(e);
        }
    }
}
