/*
 * Submits a push transfer job to a remote job service over SOAP and answers the workflow with the
 * job ID. generateResponse checks the required parameters and builds an IScpTransfer order with
 * the inherited createIScpTransferString. It then submits the order through a JobNETServicePort
 * client for the destination URL with ENDPOINT appended. It returns an ACK with "jobID", or a NACK
 * when no ID comes back. Validation failures throw and become NACKs in the inherited send. main
 * submits a fixed sample order against a local URL.
 */
package com.ericsson.cms.devices.dispatcher;

import solrafen.central._2006._01.jobnetservice.JobNETServiceClient;
import solrafen.central._2006._01.jobnetservice.JobNETServicePort;
import solrafen.xml.jobnet._2006._01.types.SubmitRequest;
import solrafen.xml.jobnet._2006._01.types.SubmitResponse;

import com.sysavio.watchpoint.communication.Util;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class SolrafenUploadMessageDispatcher extends SolrafenMessageDispatcher {

	private static final String PASSWORD = "password";
	private static final String USER_NAME = "userName";	
	private static final String REMOTE_PATH = "remotePath";
	private static final String LOCAL_PATHS = "localPaths";
	private static final String IP_ADDRESS = "address";
	private static final String RESUME = "resumeCheck";

	/**
	 * This path segment is appended to the destination URL to form the service address.
	 */
	public static final String ENDPOINT = "JobNET-200601";

	/**
	 * Holds the destination also given to the superclass; generateResponse reads the URL through
	 * getDestinationURL rather than through this field.
	 */
	IDestination destination = null;
	
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(SolrafenUploadMessageDispatcher.class));

	public SolrafenUploadMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
		this.destination = destination;
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, PASSWORD, USER_NAME, IP_ADDRESS, REMOTE_PATH);
		// localPaths is checked here and below rather than in the list above. A throw from either
		// check leaves generateResponse, and send reports it as a NACK with this text.
		if(request.getParameterValue(LOCAL_PATHS) == null) {
			throw new RuntimeException("localPaths cannot be empty!!");
		}
		List<String> localPaths = (List<String>)request.getParameterValue(LOCAL_PATHS);
		// The second check also rejects a list that is present but empty.
		if(localPaths == null || localPaths.isEmpty()) {
			throw new RuntimeException("localPaths cannot be empty!!");
		}
		logger.debug(localPaths);
		String password = Util.getStringValueTrimmed(request, PASSWORD);
		String userName = Util.getStringValueTrimmed(request, USER_NAME);		
		String ip = Util.getStringValueTrimmed(request, IP_ADDRESS);
		// The remote path is a single string and is wrapped into a one-element array for the
		// order.
		String remotePaths = Util.getStringValueTrimmed(request, REMOTE_PATH);
		String resume = Util.getStringValueTrimmed(request, RESUME);
		SubmitResponse resp = null;
		ClassLoader cl = null;
		String cookie = "";
		try {			
			
			// Saves the caller's context class loader and swaps in this class's loader for client
			// creation and submit. The finally block puts the saved one back, even on failure.
			cl = Thread.currentThread().getContextClassLoader();
			Thread.currentThread()
				.setContextClassLoader(this.getClass().getClassLoader());
			String actualDestURL = getDestinationURL();			
			if(actualDestURL.endsWith("/")) {
				actualDestURL = actualDestURL + ENDPOINT; 
			} else {
				actualDestURL = actualDestURL + "/" + ENDPOINT; 				
			}
			JobNETServicePort client = new JobNETServiceClient().getJobNETServiceImpl(actualDestURL);
			SubmitRequest jobRequest = new SubmitRequest();
			jobRequest.setType("Solrafen.IScpTransfer");
			// A fresh random UUID goes into ApplicationData as the Cookie, so each order carries a
			// distinct cookie.
			cookie = UUID.randomUUID().toString();
			// keyPath is null, so the order uses password authentication. The operation is Push,
			// the target rate is "100", and resume goes into FileParameters.
			String jobOrder = createIScpTransferString (
    			// ApplicationData
			null, null, cookie,
    			// ChannelParameters
			null, null, null,
    			// FileParameters
			null, resume,
    			// LinkParameters
			null, null, null,
    			// LocalLocation
			localPaths.toArray(new String[]{}),
    			// Operation
			"Push",
    			// PrivateData
			null,
    			// RateParameters
			null, "100", null,
			null, null, null,
			null, null, null,
    			// RemoteLocation
			ip, null, userName, password, null, 
			new String[]{remotePaths},
    			// RetryParameters
			null, null, null, 
    			// SecurityParameters
			null);
			jobRequest.setDefinition(jobOrder);
			
			// A submit failure is logged and rethrown here. The outer catch logs it again and does
			// not rethrow, so resp stays null and the method goes on to the NACK below.
			try {
				resp = client.submit(jobRequest);
			} catch(Exception e) {				
				logger.error("", e);
				throw new RuntimeException(e);
			}			
		} catch(Exception e)
		{
			logger.error("", e);
			
		}finally {
			// The restore runs on every path, so the thread never keeps this class's loader after
			// the call.
			Thread.currentThread()
				.setContextClassLoader(cl);
		}
		// If the submit failed, resp stays null and jobID stays "", so the check below returns a
		// NACK. A null ID from the result also returns a NACK.
		String jobID = "";
		if(resp != null) {
			jobID = resp.getJobResult().getID();
		}
		if(jobID == null || jobID.trim().isEmpty()) {
			WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
			response.putValue("error-message", "job id is empty due to submit job get null response from Solrafen");
			return response;
		}
		// Success needs a non-blank job ID, which is returned under the key "jobID".
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);		
		response.putValue("jobID", jobID);		
		return response;		
	}

	/**
	 * Standalone entry point that builds a sample push order with one local file and one remote
	 * path and submits it to a fixed local SOAP URL. Any submit failure is rethrown unchecked.
	 */
	public static void main(String[] args) {		
		String url = "http://127.0.0.1:40001/services/soap/JobNET-200601";
		JobNETServicePort client =new JobNETServiceClient().getJobNETServiceImpl(url);
		SubmitResponse resp = null;
		SubmitRequest jobRequest = new SubmitRequest();
		jobRequest.setType("Solrafen.IScpTransfer");
		String jobOrder = createIScpTransferString (
			null, null, null,
			null, null, null,
			null, null,
			null, null, null,
			new String[]{"C:\\Users\\user1\\Pictures\\sample\\P1010110.JPG"},
			"Push",
			null,
			null, "100", null,
			null, null, null,
			null, null, null,
			"demo.asperasoft.com", null, "solrafen", "<password>", null, 
			new String[]{"solrafen-test-dir-large/100MB"},
			null, null, null, 
			null);
		jobRequest.setDefinition(jobOrder);		
		try {
			resp = client.submit(jobRequest);
		} catch (Exception e) {			
			throw new RuntimeException(e);
		} 				
	}
}
