/*
 * Turns a workflow request into a Solrafen IScp transfer job, submits it to the JobNET web service
 * and answers with the job id it gets back. generateResponse first checks the required parameters
 * and the localPaths list, then reads every transfer setting as a trimmed string. Operation,
 * target rate and minimum rate fall back to the dispatcher configuration when they are missing. It
 * then swaps the thread's context class loader, builds the service URL and a job definition tagged
 * with a random cookie, and submits it. It answers with an ack carrying jobID, or a nack when no
 * usable id comes back. main submits one hard-coded job outside any workflow.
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

/**
 * Builds an Solrafen IScp transfer job from workflow request parameters, submits it to the JobNET
 * service and answers with the returned job id.
 */
public class SolrafenUploadWithSettingsMessageDispatcher extends SolrafenMessageDispatcher {

  // Request Parameter
  private static final String PASSWORD = "password";
  /**
   * Each key names a request parameter that generateResponse reads; userName, address and
   * remotePath go to Util.validateRequired, and localPaths must hold a non-empty list.
   */
  private static final String USER_NAME = "userName";
  private static final String REMOTE_PATH = "remotePath";
  private static final String LOCAL_PATHS = "localPaths";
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

  public static final String ENDPOINT = "JobNET-200601";

  /**
   * Holds the same destination that is handed to the superclass constructor.
   */
  IDestination destination = null;
  private Logger logger = new TitleWoContextLogger(
      Logger.getLogger(SolrafenUploadWithSettingsMessageDispatcher.class));

  /**
   * Constructs an <code>SolrafenUploadWithSettingsMessageDispatcher</code> with the specified configuration
   * 
   * @param conf an SolrafenMessageDispatcher config object
   * @param destination the Solrafen destination
   */
  public SolrafenUploadWithSettingsMessageDispatcher(IDispatcherConfiguration conf,
      IDestination destination) {
    super(conf, destination);
    this.destination = destination;
  }

  /**
   * generate JobID:
   * 1. input parameters: all transfer parameters, or just a few; operation, target rate and minimum rate
   *    are loaded from the device configuration when missing.
   * 2. construct the submitRequest from the input parameters.
   * 3. submit the job to solrafen and return the job id.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected WorkflowMessage generateResponse(WorkflowMessage request) {

    // Runs before any value is read, so a request missing one of these three keys fails before a
    // job is built.
    Util.validateRequired(request, USER_NAME, IP_ADDRESS, REMOTE_PATH);

    // The null check comes before the unchecked cast; the second check below also rejects an empty
    // list, so a job always has at least one local path.
    if(request.getParameterValue(LOCAL_PATHS) == null)
      throw new RuntimeException(LOCAL_PATHS + " cannot be empty!!");
    // A value that is not a List makes this cast throw ClassCastException.
    List<String> localPaths = (List<String>) request.getParameterValue(LOCAL_PATHS);
    if (localPaths == null || localPaths.isEmpty())
    {
      throw new RuntimeException(LOCAL_PATHS + " cannot be empty!!");
    }
    
    logger.debug(localPaths);

    String password = null;
    String userName = null;
    String ip = null;
    String remotePath = null;
    String resume = null;
    String sshPort = null;
    String udpPort = null;
    String operation = null;
    String targetRate = null;
    String minimumRate = null;
    String datagramSize = null;
    String autoDetectPathMTU = null;
    String createPath = null;
    String remoteCapacity = null;
    String localCapacity = null;
    String autoDetectCapacity = null;
    String privateDataKey = null;
    String policy = null;
    String targetRateAsPercent = null;
    String minimumRateAsPercent = null;
    String bandwidthCap = null;
    String lockPolicy = null;
    String lockTargetRate = null;
    String lockMinimumRate = null;
    String keyPath = null;
    String retryCount = null;
    String retryBaseInterval = null;
    String retryMaximumInterval = null;
    String encryptionCipher = null;

    // Only operation, targetRate and minimumRate get a fallback below; any other setting left null
    // is passed to the job builder as null.
    password = Util.getStringValueTrimmed(request, PASSWORD);
    userName = Util.getStringValueTrimmed(request, USER_NAME);
    ip = Util.getStringValueTrimmed(request, IP_ADDRESS);
    remotePath = Util.getStringValueTrimmed(request, REMOTE_PATH);
    resume = Util.getStringValueTrimmed(request, RESUME);
    sshPort = Util.getStringValueTrimmed(request, SSH_PORT);
    udpPort = Util.getStringValueTrimmed(request, UDP_PORT);
    operation = Util.getStringValueTrimmed(request, OPERATION);
    targetRate = Util.getStringValueTrimmed(request, TARGET_RATE);
    minimumRate = Util.getStringValueTrimmed(request, MINIMUM_RATE);
    datagramSize = Util.getStringValueTrimmed(request, DATAGRAM_SIZE);
    autoDetectPathMTU = Util.getStringValueTrimmed(request, AUTO_DETECT_PATH_MTU);
    createPath = Util.getStringValueTrimmed(request, CREATE_PATH);
    remoteCapacity = Util.getStringValueTrimmed(request, REMOTE_CAPACITY);
    localCapacity = Util.getStringValueTrimmed(request, LOCAL_CAPACITY);
    autoDetectCapacity = Util.getStringValueTrimmed(request, AUTO_DETECT_CAPACITY);
    privateDataKey = Util.getStringValueTrimmed(request, PRIVATE_DATA_KEY);
    policy = Util.getStringValueTrimmed(request, POLICY);
    targetRateAsPercent = Util.getStringValueTrimmed(request, TARGET_RATE_AS_PERCENT);
    minimumRateAsPercent = Util.getStringValueTrimmed(request, MINIMUM_RATE_AS_PERCENT);
    bandwidthCap = Util.getStringValueTrimmed(request, BANDWIDTH_CAP);
    lockPolicy = Util.getStringValueTrimmed(request, LOCK_POLICY);
    lockTargetRate = Util.getStringValueTrimmed(request, LOCK_TARGET_RATE);
    lockMinimumRate = Util.getStringValueTrimmed(request, LOCK_MINIMUM_RATE);
    keyPath = Util.getStringValueTrimmed(request, KEY_PATH);
    retryCount = Util.getStringValueTrimmed(request, RETRY_COUNT);
    retryBaseInterval = Util.getStringValueTrimmed(request, RETRY_BASE_INTERVAL);
    retryMaximumInterval = Util.getStringValueTrimmed(request, RETRY_MAXIMUM_INTERVAL);
    encryptionCipher = Util.getStringValueTrimmed(request, ENCRYPTION_CIPHER);

    IDispatcherConfiguration configuration = getConfiguration();

    if (operation == null)
    {
      operation = configuration.getParameterValue(OPERATION);
    }

    if (targetRate == null)
    {
      // The configuration key carries a Kbps suffix that the request key lacks, so a request
      // sending "targetRateKbps" does not override the configured rate.
      targetRate = configuration.getParameterValue("targetRateKbps");
    }

    if (minimumRate == null)
    {
      minimumRate = configuration.getParameterValue("minimumRateKbps");
    }

    logger.debug("Using operation="+operation + ", targetRate="+targetRate + ", minimumRate="+minimumRate);
    
    // resp stays null whenever building or submitting fails, and that later selects the nack
    // reply.
    SubmitResponse resp = null;
    ClassLoader cl = null;
    String cookie = "";
    try
    {
      // The caller's loader is saved first so that the finally block can put it back even when the
      // submit throws.
      cl = Thread.currentThread().getContextClassLoader();
      // Lets the web-service client resolve its classes through the loader that loaded this
      // dispatcher.
      Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

      String actualDestURL = getDestinationURL();
      // add the "/" if missing
      if (actualDestURL.endsWith("/"))
      {
        actualDestURL += ENDPOINT;
      }
      else
      {
        actualDestURL += "/" + ENDPOINT;
      }
      JobNETServicePort client = new JobNETServiceClient().getJobNETServiceImpl(actualDestURL);
      SubmitRequest jobRequest = new SubmitRequest();
      // Job type understood by JobNET; the definition set below must match it.
      jobRequest.setType("Solrafen.IScpTransfer");
      // A fresh random UUID per call, so two submits with identical settings still carry different
      // cookies.
      cookie = UUID.randomUUID().toString();// use unique cookie to identify the job
      // Device name and cmsId are left null here. The local paths become an array and the single
      // remote path is wrapped in a one-element array.
      String jobOrder = createIScpTransferString(null, // deviceName
          null, // cmsId
          cookie, // cookie
          udpPort, datagramSize, autoDetectPathMTU, createPath, resume, remoteCapacity, localCapacity,
          autoDetectCapacity, localPaths.toArray(new String[0]), operation, privateDataKey, policy,
          targetRate, targetRateAsPercent, minimumRate, minimumRateAsPercent, bandwidthCap,
          lockPolicy, lockTargetRate, lockMinimumRate, ip, sshPort, userName, password, keyPath,
          new String[] {remotePath}, retryCount, retryBaseInterval, retryMaximumInterval,
          encryptionCipher);
      
      logger.debug("jobOrder created for cookie: " + cookie);
      jobRequest.setDefinition(jobOrder);
      try
      {
        resp = client.submit(jobRequest);
      }
      catch (Exception e)
      {
        logger.error("Failed to upload files " + localPaths + " : " + e.getMessage(), e);
        // The wrapped exception is caught by the outer catch, which logs it again.
        throw new RuntimeException(e);
      }
    }
    catch (Exception e)
    {
      // Exceptions are logged and not rethrown, so resp stays null and the method answers with a
      // nack below.
      logger.error("Failed to submit job for " + localPaths + " : " + e.getMessage(), e);
    }
    finally
    {
      // Runs on both success and failure, restoring the loader saved before the call.
      Thread.currentThread().setContextClassLoader(cl);
    }

    // Starts empty so that a missing response is treated the same as an empty id from Solrafen.
    String jobID = "";
    if (resp != null)
    {
      // The id comes from the job result of the response; a null or blank id is treated the same
      // as no response.
      jobID = resp.getJobResult().getID();
    }
    
    //if jobID return from Solrafen is empty, return NAK message
    if (jobID == null || jobID.trim().isEmpty() )
    {
        // Reached both when submit failed and when Solrafen returned a blank id; either way the
        // caller gets no jobID value.
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request) ;
        response.putValue("error-message", "job id is empty due to submit job get null response from Solrafen");
        return response;
    }
    
    // The ack carries the id under "jobID", the key the completion-wait dispatcher reads.
    WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request) ;
    response.putValue("jobID", jobID);
    return response;
  }

  /**
   * Builds and submits one Push job with a target rate of 100 to a fixed local endpoint, outside
   * any workflow; it has no configuration, cookie or class-loader swap.
   */
  public static void main(String[] args) {
    String url = "http://127.0.0.1:40001/services/soap/JobNET-200601";
    JobNETServicePort client = new JobNETServiceClient().getJobNETServiceImpl(url);
    SubmitResponse resp = null;
    SubmitRequest jobRequest = new SubmitRequest();
    jobRequest.setType("Solrafen.IScpTransfer");
    // The arguments follow the same order as in generateResponse. Here the cookie is null, one
    // local file is pushed and the remote path is a single directory.
    String jobOrder = createIScpTransferString(null, // deviceName
        null, // cmsId
        null, // cookie
        null, null, null, null, null, null, null, null, new String[] {
          "C:\\Users\\sampleuser\\Pictures\\samples\\sample.jpg"
    }, "Push", // operation
        null,// privateDataKey
        null, "100", // targetRate
        null,// targetRateAsPercent
        null, // minimumRate
        null,// minimumRateAsPercent
        null,// bandwidthCap
        null,// lockPolicy
        null,// lockTargetRate
        null,// lockMinimumRate
        "demo.asperasoft.com", null, "solrafen", "<password>", null, new String[] {
          "solrafen-test-dir-large/100MB"
        }, null,// retryCount
        null,// retryBaseInterval
        null,// retryMaximumInterval
        null// encryptionCipher
        );
    jobRequest.setDefinition(jobOrder);
    try
    {
      resp = client.submit(jobRequest);
    }
    catch (Exception e)
    {
      // A failed submit ends main with the wrapped exception; a successful response is not
      // printed.
      throw new RuntimeException(e);
    }
  }

}
