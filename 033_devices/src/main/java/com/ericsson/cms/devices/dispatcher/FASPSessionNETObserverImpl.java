/*
 * Web service endpoint that receives transfer session notifications and turns them into workflow
 * messages sent through the routing service. sessionNotify looks up the shared NotifierCache state
 * by the session cookie, locks on it, and picks one message. A FileError or SessionError topic or
 * a positive file error code gives a nack. All bytes written gives task-complete, and anything
 * else gives a task-update with the rounded percent. The cache is checked before each send and
 * updated with the new failure or percent, so repeats of the same failure or the same percent get
 * an empty response with nothing sent. The three prepare methods build and convert the messages.
 */
package com.ericsson.cms.devices.dispatcher;

import solrafen.central._2006._01.faspsessionnetobserver.FASPSessionNETObserverPort;
import solrafen.xml.faspsessionnet._2006._01.types.FileStatisticsType;
import solrafen.xml.faspsessionnet._2006._01.types.SessionNotifyRequest;
import solrafen.xml.faspsessionnet._2006._01.types.SessionNotifyResponse;
import solrafen.xml.faspsessionnet._2006._01.types.SessionType;
import solrafen.xml.faspsessionnet._2006._01.types.SubscriptionNotifyRequest;
import solrafen.xml.faspsessionnet._2006._01.types.SubscriptionNotifyResponse;

import com.ericsson.cms.devices.aspera.util.NotifierCache;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.comm.ISource;
import com.sysavio.workflow.comm.TCPDevice;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;

import org.apache.log4j.Logger;

@WebService(serviceName = "FASPSessionNETObserver", targetNamespace = "urn:Solrafen:Central:2006/01:FASPSessionNETObserver", endpointInterface = "solrafen.central._2006._01.faspsessionnetobserver.FASPSessionNETObserverPort")
public class FASPSessionNETObserverImpl implements FASPSessionNETObserverPort
{
	private static Logger logger = Logger.getLogger(FASPSessionNETObserverImpl.class);
	private static final String TRANSFER_ID = "transferId";
	/**
	 * Message UID given to every workflow message this endpoint builds.
	 */
	private static final String MESSAGE_UID = "AS0103";
	/**
	 * The singleton, so every endpoint instance shares the same per-transfer state.
	 */
	private NotifierCache notifier = NotifierCache.getInstance();

	public FASPSessionNETObserverImpl()
	{

	}

	public SessionNotifyResponse sessionNotify(SessionNotifyRequest sessionNotifyRequest)
	{
		IMessage wfsMessage = null;
		String topic = sessionNotifyRequest.getTopic();
		SessionType session = sessionNotifyRequest.getSession();		
		
		String cookie = session.getApplicationData().getCookie();
        // The cookie is the key: all notifications for one transfer resolve to the same state
        // object, and the synchronized block below locks on it.
        NotifierCache.TransferState state = notifier.getTransferState(cookie);
		FileStatisticsType stats = session.getStatistics().getFile();
		String fileName = stats.getName();
		logger.debug("Topic: " + topic + "TransferId: " + cookie + " " + " File: " + fileName);
		
		// The server address becomes the source of each outgoing message.
		String ip = sessionNotifyRequest.getSession().getServer().getAddress();
		TCPDevice device = new TCPDevice(ip);

		// Holding the lock across check, send and record stops two concurrent notifications for
		// the same transfer from both passing the duplicate check.
		synchronized(state) {
			try{
			
				if (topic.equalsIgnoreCase("FileError")){
			        	if(notifier.isDuplicateTaskFailure(state)) return new SessionNotifyResponse();
					logger.debug(" ********************************FILE ERROR **********************************************");
					String errorMessage = stats.getErrorDescription();
					wfsMessage = prepareNackMessage(cookie, errorMessage, (ISource) device);
					RoutingServiceFactory.newInstance().createRoutingService().send(wfsMessage);
					// The failure is recorded only after send returns; if conversion or send
					// throws, the catch below returns without recording it, so a later error
					// report is not suppressed.
					notifier.addTaskFailure(state);
					return new SessionNotifyResponse();
				}
				else if (topic.equalsIgnoreCase("SessionError")){
					if(notifier.isDuplicateTaskFailure(state)) return new SessionNotifyResponse();
					logger.debug("++++++++++++++++++++++++++++++++++++++++SESSION ERROR++++++++++++++++++++++++++++++++++++++++");
					String errorMessage = session.getError().getDescription();
					wfsMessage = prepareNackMessage(cookie, errorMessage, (ISource) device);
					RoutingServiceFactory.newInstance().createRoutingService().send(wfsMessage);
					notifier.addTaskFailure(state);
					return new SessionNotifyResponse();
				}
			} catch (AdaptorException e) {
				logger.error(e.getLocalizedMessage(), e);
				return new SessionNotifyResponse();
			} catch (CommunicationException e) {
				logger.error(e.getLocalizedMessage(), e);
				return new SessionNotifyResponse();
			}
	
			BigInteger size = stats.getSize();
			logger.debug(" Size of the file = " + size);
	
			BigInteger written = stats.getBytesWritten();
			logger.debug(" Bytes written of the file = " + written);
	
			// Worked values: 250 written of 1000 gives 25.0, rounded to 25; 999 of 1000 gives
			// 99.9, which Math.round makes 100. A size of zero skips the division and keeps
			// percent at 0.
			BigInteger percent = new BigInteger("0");
			if (size.compareTo(new BigInteger("0")) > 0)
			{
				Double calc = (written.doubleValue() / size.doubleValue()) * 100.00;
	
				long value = Math.round(calc.doubleValue());
				percent = new BigInteger(Long.toString(value));
			}
			logger.debug(" percent = " + percent);
	
			int errorCode = stats.getErrorCode();
			logger.debug("\ufffdrror code received - " + errorCode + " from Solrafen for file: " + fileName);

			try{
				// A positive error code counts as a failure even when the topic was not an error
				// topic; unlike the branches above, the failure is recorded before the send.
				if (errorCode > 0)
				{
			        	if(notifier.isDuplicateTaskFailure(state)) return new SessionNotifyResponse();
					String errorMessage = stats.getErrorDescription();
	
					wfsMessage = prepareNackMessage(cookie, errorMessage, (ISource) device);
					notifier.addTaskFailure(state);
				}
				else
				{
			        	// The first report for a transfer compares against "" and so always goes
			        	// through; a second report at the same rounded percent returns here.
			        	if(notifier.isDuplicateTaskUpdate(state, percent.toString())) return new SessionNotifyResponse();
	
					// A zero-size file never reaches task-complete; it always gets a task-update
					// with percent 0.
					if (size.longValue() != 0)
					{
						// Only written equal to size triggers task-complete, so a rounded 100 with
						// bytes still missing, such as 999 of 1000, goes out as a task-update.
						if (written.longValue() == size.longValue())
						{
							wfsMessage = prepareTaskCompleteMessage(cookie, (ISource) device);
						}
						else
						{
							wfsMessage = prepareTaskUpdateMessage(percent.intValue(), cookie, (ISource) device);
						}
					}
					else
					{
						wfsMessage = prepareTaskUpdateMessage(percent.intValue(), cookie, (ISource) device);
					}
	
					// A rounded 100% is only recorded once all bytes are written,
					// so that the task-complete message is not suppressed as a duplicate
                    if(percent.intValue()==100 && written.longValue()==size.longValue())
                    {
                        notifier.addTaskUpdate(state, percent.toString());
                    }
                    else if(percent.intValue()!=100)
                    {
                        notifier.addTaskUpdate(state, percent.toString());
                    }

				}
	
				// An exception from building or sending is only logged, and the empty response is
				// still returned below.
				RoutingServiceFactory.newInstance().createRoutingService().send(wfsMessage);
			} catch(Exception ex) {
				logger.error(ex.getLocalizedMessage(), ex);
			}
		}
		return new SessionNotifyResponse();
	}

	
	private IMessage prepareTaskUpdateMessage(int percent, String cookie, ISource source) throws AdaptorException
	{
		// Builds a notification carrying the transfer id and a task-update command with a single
		// percent parameter as a decimal string, then converts it; any conversion error becomes an
		// AdaptorException.
		WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(MESSAGE_UID));
		response.setSource(source);
		response.setType(WorkflowMessage.MessageType.notification);
		
        response.putValue(TRANSFER_ID, cookie);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("percent", new Integer(percent).toString());
		response.setCommand(new WPCLCommand("task-update", paramMap));

		try
		{
			return new WPCLConverter().convert(response);
		}
		catch (Exception ex)
		{
			throw new AdaptorException(ex);
		}
	}

	private IMessage prepareNackMessage(String cookie, String errorMessage, ISource source) throws AdaptorException
	{
		// The nack reuses the task-complete command but with nack type, and it carries the error
		// text in the payload under error-message.
		WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(MESSAGE_UID));
		response.setType(WorkflowMessage.MessageType.nack);
        response.putValue(TRANSFER_ID, cookie);
		response.setSource(source);
		response.getPayload().putValue("error-message", errorMessage);
		response.setCommand(new WPCLCommand("task-complete"));

		try
		{
			IMessage res = new WPCLConverter().convert(response);
			logger.debug("Nack message = " + res.getPayload().getContent());
			return res;
		}
		catch (Exception ex)
		{
			throw new AdaptorException(ex);
		}
	}

	private IMessage prepareTaskCompleteMessage(String cookie, ISource source) throws AdaptorException
	{
		// Like a task-update but with a task-complete command and no parameters.
		WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(MESSAGE_UID));
		response.setType(WorkflowMessage.MessageType.notification);
		response.putValue(TRANSFER_ID, cookie);
		response.setCommand(new WPCLCommand("task-complete"));
		response.setSource(source);
		try
		{
			return new WPCLConverter().convert(response);
		}
		catch (Exception ex)
		{
			throw new AdaptorException(ex);
		}
	}

	public SubscriptionNotifyResponse subscriptionNotify(SubscriptionNotifyRequest subscriptionNotifyRequest)
	{
		// Subscription notifications are only printed to standard output and answered with an
		// empty response.
		System.out.println("FASPSessionNETObserver:subscriptionNotify:" + subscriptionNotifyRequest.getTopic());
		return new SubscriptionNotifyResponse();
	}

}
