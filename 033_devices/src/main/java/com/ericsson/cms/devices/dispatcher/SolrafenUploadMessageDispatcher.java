/*
 * Workflow dispatcher that turns an upload request into a transfer job and submits it to a job web
 * service. generateResponse reads the credentials, address and paths from the request and builds a
 * push job definition with a fresh UUID as cookie and a fixed target rate of "100". It submits the
 * job and acks the request with that cookie as transferId and the returned job ID. main submits
 * one fixed job definition without a cookie to a local endpoint and discards the response.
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

public class SolrafenUploadMessageDispatcher extends SolrafenMessageDispatcher {
    /**
     * Message keys; resumeCheck is the only one not checked by validateRequired below.
     */
    private static final String PASSWORD = "password";
    private static final String USER_NAME = "userName";
    private static final String REMOTE_PATH = "remotePath";
    private static final String LOCAL_PATH = "localPath";
    private static final String IP_ADDRESS = "address";
    private static final String RESUME = "resumeCheck";

    IDestination destination = null;
    private Logger logger = Logger.getLogger(SolrafenUploadMessageDispatcher.class);

    public SolrafenUploadMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
        this.destination = destination;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {

        Util.validateRequired(request, PASSWORD, USER_NAME, IP_ADDRESS, LOCAL_PATH, REMOTE_PATH);
        String password = Util.getStringValueTrimmed(request, PASSWORD);
        String userName = Util.getStringValueTrimmed(request, USER_NAME);
        String ip = Util.getStringValueTrimmed(request, IP_ADDRESS);
        String localPaths = Util.getStringValueTrimmed(request, LOCAL_PATH);
        String remotePaths = Util.getStringValueTrimmed(request, REMOTE_PATH);
        String resume = Util.getStringValueTrimmed(request, RESUME);

        SubmitResponse resp = null;
        ClassLoader cl = null;
        String cookie = "";
        try {
            // The caller's context class loader is saved and replaced with this class's loader
            // while the client is created and used; the finally block restores it even when submit
            // fails.
            cl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

            JobNETServicePort client = new JobNETServiceClient().getJobNETServiceImpl(getDestinationURL());
            SubmitRequest jobRequest = new SubmitRequest();
            jobRequest.setType("Solrafen.IScpTransfer");
            // The same random UUID goes into the job definition and into the ack's transferId.
            cookie = UUID.randomUUID().toString();
            // Positional arguments: third the cookie, eighth resume, twelfth a one-element local
            // path array, thirteenth operation "Push", sixteenth target rate "100", twenty-fourth
            // the address, twenty-sixth and twenty-seventh the credentials, twenty-ninth a
            // one-element remote path array; the rest are null.
            String jobOrder = createIScpTransferString(null, null, cookie, null, null, null, null, resume, null, null,
                    null, new String[]{localPaths}, "Push", null, null, "100", null, null, null, null,
                    null, null, null, ip, null, userName, password, null,
                    new String[]{remotePaths}, null, null, null, null);
            jobRequest.setDefinition(jobOrder);
            try {
                resp = client.submit(jobRequest);
            } catch (Exception e) {
                // Submit failures are logged and wrapped. The outer catch passes RuntimeExceptions
                // on unchanged and wraps anything else, so callers only ever see unchecked
                // exceptions.
                logger.error("",e);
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

        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue("transferId", cookie); // this is the cookie in the job xml
        response.putValue("jobID", jobID); // the job ID in the return message
        return response;
    }

    /**
     * Standalone entry that builds a push job with the same argument layout but no cookie and
     * submits it to a job service on a local port.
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
