/*
 * Creates or updates a schedule under a MediaFirst event, deciding which by first looking the
 * schedule up. It reads the parent event's external ID and the schedule's own external ID, then
 * fills an EventSchedule with cultured names and four UTC times. The lookup status sets the path:
 * 200 updates the schedule, 404 creates it under the event, and any other status returns the
 * lookup response itself. Each client failure is logged and wrapped in MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.IMediaFirstApiFeature;
import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.CulturedString;
import com.ericsson.cms.mediafirst.entity.EventSchedule;
import com.ericsson.cms.mediafirst.util.CulturedStringUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.log4j.Logger;

public class CreateOrUpdateEventScheduleDispatcher extends AbstractMediaFirstMessageDispatcher{

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateEventScheduleDispatcher.class));

	public CreateOrUpdateEventScheduleDispatcher(){	
	}
	
	public CreateOrUpdateEventScheduleDispatcher(IDispatcherConfiguration conf, IDestination destination){
		super(conf, destination);
	}
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		// The client is obtained in its own step, so a client failure is reported before any
		// message field is read.
		IMediaFirstApiFeature mClient = null;
		try {
			mClient = getMediaFirstRestClient();
		} catch (MediaFirstAdaptorException e) {
			String nackMsg = "An error occurs during the getting MediaFirst RestClient,"+e.getMessage();
			logger.error(nackMsg,e);
			throw new MediaFirstRunTimeException(nackMsg,e);
		}
		
		String eventExternalId = Util.getStringValueTrimmed(workflowMessage, "eventExternalId"); //parent
		String scheduleExternalId = Util.getStringValueTrimmed(workflowMessage, "scheduleExternalId"); //child
		List<String> names = getListParameter(workflowMessage, "name");
		List<CulturedString> nameList = CulturedStringUtil.convertToCulturedString(names); //name
		EventSchedule schedule = new EventSchedule(); 
		schedule.setName(nameList);
		schedule.setActualStartUtc(Util.getStringValueTrimmed(workflowMessage, "actualStartUtc")); //actualstartTime
		schedule.setActualEndUtc(Util.getStringValueTrimmed(workflowMessage, "actualEndUtc")); //actualendTime
		schedule.setStartUtc(Util.getStringValueTrimmed(workflowMessage, "startUtc")); //startTime
		schedule.setEndUtc(Util.getStringValueTrimmed(workflowMessage, "endUtc")); //endTime

		MediaFirstResponse mfResponse = null;
		try {
			// The status of this lookup, not its result flag, drives the branch below.
			mfResponse = mClient.getEventScheduleByExternalID(scheduleExternalId, eventExternalId);
		} catch (MediaFirstAdaptorException e) {
			String nackMsg = "An error occurs during the creating Event Schedule,"+e.getMessage();
			logger.error(nackMsg,e);
			throw new MediaFirstRunTimeException(nackMsg,e);
		}
		//if get scheduleId by schedule external id return 200, then we will update schedule
		if("200".equals(mfResponse.getStatusCode().toString())){
    		try {
    			// An update identifies the schedule through the call arguments, so its external ID
    			// is not set on the body.
    			return buildResponse(workflowMessage, mClient.updateEventSchedule(schedule, eventExternalId, scheduleExternalId));
    		} catch (MediaFirstAdaptorException e) {
    			String nackMsg = "An error occurs during the updating Event Schedule,"+e.getMessage();
    			logger.error(nackMsg,e);
    			throw new MediaFirstRunTimeException(nackMsg,e);
    		}
    	}else if("404".equals(mfResponse.getStatusCode().toString())){//Or, we will create Schedule(create by event external id)
    		// Only a new schedule carries its external ID in the body, so MediaFirst can store it.
    		schedule.setExternalId(scheduleExternalId);
    		try {
    			return buildResponse(workflowMessage, mClient.createEventSchedule(schedule, eventExternalId));
    		} catch (MediaFirstAdaptorException e) {
    			String nackMsg = "An error occurs during the creating Event Schedule,"+e.getMessage();
    			logger.error(nackMsg,e);
    			throw new MediaFirstRunTimeException(nackMsg,e);
    		}
    	}
    	// Any other status, e.g. 500, gets no retry or create; the lookup response is turned
    	// straight into the reply.
    	return buildResponse(workflowMessage, mfResponse);
	}
}
