package com.ericsson.cms.devices.dispatcher;

import solrafen.central._2009._11.faspsessionnetservice.FASPSessionNETServiceClient;
import solrafen.central._2009._11.faspsessionnetservice.FASPSessionNETServicePort;
import solrafen.xml.faspsessionnet._2009._11.types.FileTransferFilter;
import solrafen.xml.faspsessionnet._2009._11.types.FileTransferStatistics;
import solrafen.xml.faspsessionnet._2009._11.types.GetStatisticsRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetStatisticsResponse;
import solrafen.xml.faspsessionnet._2009._11.types.SessionFilter;
import solrafen.xml.faspsessionnet._2009._11.types.SessionStatistics;
import solrafen.xml.faspsessionnet._2009._11.types.StatisticsResult;

import com.sysavio.watchpoint.communication.Util;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.util.Marshaller;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Polls Solrafen session statistics for a submitted job, posting percent updates to the workflow
 * until the job completes, fails or is cancelled.
 */
public class WaitForJobCompletionDispatcher extends SolrafenMessageDispatcher {

  private static final String JOBID = "jobID";
  private static final String COMPLETE_STATUS = "completed";
  private static final String DEPLAY_PARA = "delay";
  private static final String RETRY_TIMES = "retryTimes";
  public static final String TASK_UPDATE = "task-update";
  public static final String PERCENT = "percent";
  public static final String ENDPOINT = "FASPSessionNET-200911";
  /**
   * Either status ends polling at once and turns the reply into a nack carrying Solrafen's error
   * code and description.
   */
  private static final List<String> ABNORMAL_STATUS =
      Arrays.asList(new String[] {"error", "cancelled"});

  private Logger logger = new TitleWoContextLogger(
      Logger.getLogger(WaitForJobCompletionDispatcher.class));

  /**
   * Constructs a <code>WaitForJobCompletionDispatcher</code> with the specified configuration
   * 
   * @param conf an SolrafenMessageDispatcher config object
   * @param destination the Solrafen destination
   */
  public WaitForJobCompletionDispatcher(IDispatcherConfiguration conf, IDestination destination) {
    super(conf, destination);
  }
  /**
   * Polls the Solrafen session statistics of the given job, posting percent updates until the job
   * completes. Returns a nack when the job fails, is cancelled or no statistics are returned.
   */
  @Override
  protected WorkflowMessage generateResponse(WorkflowMessage workflowMessage) {
    Util.validateRequired(workflowMessage, JOBID);
    // Also checks the raw value, so a parameter that trims to empty is still rejected below.
    if(workflowMessage.getParameterValue(JOBID) == null)
      throw new RuntimeException(JOBID + " cannot be empty!!");
    String jobID = Util.getStringValueTrimmed(workflowMessage, JOBID);
    if(jobID == null || jobID.isEmpty())
    {
      throw new RuntimeException(JOBID + " cannot be empty!!");
    }
    logger.debug("File Upload JobID: " + jobID);

    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);
    // The source is cleared on this reply, as it is on every percent update.
    responseMessage.setSource(null);

    GetStatisticsResponse resp = null;
    ClassLoader cl = null;
    try
    {
      cl = Thread.currentThread().getContextClassLoader();
      Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

      String actualDestURL = getDestinationURL();
      // add the "/" if missing
      if (actualDestURL.endsWith("/")) actualDestURL += ENDPOINT;
      else actualDestURL += "/"+ ENDPOINT;
      logger.debug("Destination URL: " + actualDestURL);

      FASPSessionNETServicePort client =
          new FASPSessionNETServiceClient().getFASPSessionNETServiceImpl(actualDestURL);

      GetStatisticsRequest getStatisticsRequest = buildRequest(jobID);
      resp = client.getStatistics(getStatisticsRequest);
      
      // retryTimes must be an integer in the configuration, or parsing fails and is rethrown as a
      // RuntimeException.
      int retriedTimes = Integer.parseInt(this.getConfiguration().getParameterValue(RETRY_TIMES));
      String status = null;
      // The status is still null after the first call, so at least one retry always follows when
      // retryTimes is above zero. Each retry waits 2 s; for example, retryTimes 5 allows about 10
      // s for Solrafen to report the job.
      while (null == resp || null == status) //guarantee return the correct job status from solrafen
      {
        if (retriedTimes <= 0)
        {
          break;
        }
        
        Thread.sleep(2000); // wait for 2s
        resp = client.getStatistics(getStatisticsRequest);
        if (null != resp)
        {
          status = getSessionStatisticsStatus(resp);
          
          // if received abnormal status, stop realtime widget and return nack immediately 
          if (ABNORMAL_STATUS.contains(status))
          {
            responseMessage.setType(WorkflowMessage.MessageType.nack);
            // Only the first session's error details are reported.
            int errorCode = resp.getStatisticsResult().getSessionStatistics().get(0).getErrorCode();
            String errorDescription = resp.getStatisticsResult().getSessionStatistics().get(0).getErrorDescription();
            logger.error("error-message:" + errorDescription);
            responseMessage.putValue("error-code", new Integer(errorCode));
            responseMessage.putValue("error-message", errorDescription);
            return responseMessage;
          }
        }
        
        --retriedTimes;
        logger.info("Solrafen Distribution: Retry to get statistics for job " + jobID + " max remaining retry times: " + retriedTimes);
      }
      
      // Reached when retries ran out without a response or a session; the job may still be running
      // on Solrafen.
      if (null == resp || null == status) // now we definitely know for some reason Solrafen returns empty
      {
        responseMessage.setType(WorkflowMessage.MessageType.nack);
        responseMessage.putValue("error-message", "After submit job successfully, CMS tries to call getStatistics from Solrafen, but Solrafen return null. Please check whether Solrafen is overloaded.");
        return responseMessage;
      }
      
      logger.debug("Job Id: " + jobID + " status: " + status);
      
      BigInteger percentComplete = getPercent(resp);      
      if (logger.isDebugEnabled())
      {
        printDebugInfo(resp);
      }

      // Configured in seconds; for example, delay 5 gives a 5000 ms pause between polls.
      long delay = getDelayValue();
      // Has no retry cap, so it polls until Solrafen reports completed, error or cancelled.
      while (!COMPLETE_STATUS.equals(status))
      {
        if (ABNORMAL_STATUS.contains(status))
        {
          break;
        }

        responseMessage = postPercentUpdate(workflowMessage, percentComplete);
        if (logger.isDebugEnabled())
        {
          Document responseDocument = Marshaller.newMarshaller().marshal(responseMessage);
          String responseValue = com.sysavio.workflow.adaptor.util.XMLDocumentUtility
              .convertToString(responseDocument);
          logger.debug(responseValue);
        }
        // delay
        try
        {
          // An interrupted sleep ends polling with an exception.
          Thread.sleep(delay);
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
          throw e;
        }
        catch (Exception e)
        {
        }
        resp = client.getStatistics(getStatisticsRequest);
        // A response with no sessions gives a null status, which keeps the loop running;
        // the previous percent is kept for that poll.
        status = getSessionStatisticsStatus(resp);
        logger.debug("Job Id: " + jobID + " status: " + status);
        if (!resp.getStatisticsResult().getSessionStatistics().isEmpty())
        {
          percentComplete = getPercent(resp);
        }
        if (logger.isDebugEnabled())
        {
          printDebugInfo(resp);
        }
      }
      
      // if received abnormal status, stop realtime widget and return nack accordingly
      if (ABNORMAL_STATUS.contains(status))
      {
        responseMessage.setType(WorkflowMessage.MessageType.nack);
        int errorCode = resp.getStatisticsResult().getSessionStatistics().get(0).getErrorCode();
        String errorDescription = resp.getStatisticsResult().getSessionStatistics().get(0).getErrorDescription();
        logger.error("error-message:" + errorDescription);
        responseMessage.putValue("error-code", new Integer(errorCode));
        responseMessage.putValue("error-message", errorDescription + ". Please check the detail file info of the transfer on Solrafen downstream.");
        return responseMessage;
      }

      // post final 100% and return the final responseMessage
      if (COMPLETE_STATUS.equals(status))
      {
        // Completion always posts 100, whatever the last byte counts gave.
        responseMessage = postPercentUpdate(workflowMessage, BigInteger.valueOf(100L));
        return responseMessage;
      }
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(cl);
    }

    return responseMessage;
  }

  /**
   * Filters the statistics request to the single given job id.
   */
  private GetStatisticsRequest buildRequest(String jobID) {
    GetStatisticsRequest getStatisticsRequest = new GetStatisticsRequest();
    SessionFilter sessionFilter = new FileTransferFilter();
    List<String> jobIds = sessionFilter.getJobId();
    jobIds.add(jobID);

    getStatisticsRequest.setFileTransferFilter((FileTransferFilter) sessionFilter);

    return getStatisticsRequest;
  }

  /**
   * create a task-update ack message with the given percentage and execute it
   * 
   * @param workflowMessage
   * @param percentComplete
   */
  private WorkflowMessage postPercentUpdate(WorkflowMessage workflowMessage,
      BigInteger percentComplete) {
    // Each update is a new ack carrying a task-update command, run through the registered command
    // executor right away, not only returned.
    WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);
    WPCLCommand wpclCommand = new WPCLCommand(TASK_UPDATE);
    wpclCommand.addParameter(PERCENT, percentComplete.toString());
    responseMessage.setCommand(wpclCommand);
    responseMessage.setSource(null);
    ICommandExecutor executor =
        ServiceRegistry.getDefault().lookup(ICommandExecutor.class);
    executor.execute(responseMessage);
    return responseMessage;
  }

  private long getDelayValue() {
    long delayValue = 0;
    // The int product is computed before widening, so large second values overflow; for example, 3
    // becomes 3000.
    delayValue = Integer.parseInt(getConfiguration().getParameterValue(DEPLAY_PARA)) * 1000;
    return delayValue;
  }

  private String getSessionStatisticsStatus(GetStatisticsResponse resp) {
    StatisticsResult statisticsResult = null;
    List<SessionStatistics> sessionStatisticsList = null;
    String status = null;
    statisticsResult = resp.getStatisticsResult();
    sessionStatisticsList = statisticsResult.getSessionStatistics();
    if (sessionStatisticsList.size() > 0)
    {
      status = sessionStatisticsList.get(0).getStatus();
    }
    return status;
  }

  private BigInteger getPercent(GetStatisticsResponse resp) {
    StatisticsResult statisticsResult = null;
    List<SessionStatistics> sessionStatistics = null;
    statisticsResult = resp.getStatisticsResult();
    sessionStatistics = statisticsResult.getSessionStatistics();
    // Assumes at least one session is present; an empty list makes get(0) throw.
    BigInteger totalExpectedByte = sessionStatistics.get(0).getExpectedByteCount();
    BigInteger bytesTransferred = sessionStatistics.get(0).getBytesTransferred();
    BigInteger percent = new BigInteger("0");
    // A zero expected byte count reports 0 rather than dividing by zero.
    if (totalExpectedByte.compareTo(new BigInteger("0")) > 0)
    {
      // Rounded to the nearest whole percent; for example, 1 of 3 bytes gives 33.33, reported as
      // 33.
      Double calc = (bytesTransferred.doubleValue() / totalExpectedByte.doubleValue()) * 100.00;
      long value = Math.round(calc);
      percent = new BigInteger(Long.toString(value));
    }
    return percent;
  }

  private void printDebugInfo(GetStatisticsResponse resp) {
    StatisticsResult statisticsResult = null;
    List<FileTransferStatistics> fileTransferStatistics = null;

    statisticsResult = resp.getStatisticsResult();
    fileTransferStatistics = statisticsResult.getFileTransferStatistics();
    for (FileTransferStatistics fileTransferStat : fileTransferStatistics)
    {
      logger.debug("File transferred path: " + fileTransferStat.getPath() + " status: "
          + fileTransferStat.getStatus());
    }

  }
}
