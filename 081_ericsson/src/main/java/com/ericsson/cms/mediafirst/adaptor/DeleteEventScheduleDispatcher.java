/*
 * Deletes one schedule of a MediaFirst event. The client is fetched and checked first, before any
 * message field is read. The schedule's external id travels inside a new EventSchedule, while the
 * event's external id is passed beside it to deleteEventSchedule. Both failure points end in
 * MediaFirstRunTimeException, so callers see one unchecked type.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.IMediaFirstApiFeature;
import com.ericsson.cms.mediafirst.entity.EventSchedule;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteEventScheduleDispatcher extends AbstractMediaFirstMessageDispatcher{
	
    private static final Logger logger = new TitleWoContextLogger(Logger
            .getLogger(GetEventScheduleByExternalIDDispatcher.class));

    public DeleteEventScheduleDispatcher() {
        super();
    }

    public DeleteEventScheduleDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        // Declared outside the try so that the client obtained inside it can still be used after
        // the try.
        IMediaFirstApiFeature mClient = null;
        try {
            mClient = this.getMediaFirstRestClient();
        } catch (MediaFirstAdaptorException e1) {
            String nackMsg = "An error occurs during the deleting MediaFirst RestClient," + e1.getMessage();
            logger.error(nackMsg, e1);
            throw new MediaFirstRunTimeException(nackMsg, e1);
        }

        // A null client is rejected before the message is read; this case is thrown without being
        // logged.
        if (mClient == null) {
            String errMsg = "An error occurs during the deleting MediaFirst RestClient, the MediaFirst RestClient is null.";
            throw new MediaFirstRunTimeException(errMsg);
        }

        // Neither id goes through validateRequired here, so the client receives whatever
        // getStringValueTrimmed returns for these keys.
        String scheduleExternalId = Util.getStringValueTrimmed(workflowMessage, "scheduleExternalId");
        String eventExternalId = Util.getStringValueTrimmed(workflowMessage, "eventExternalId");
        EventSchedule schedule = new EventSchedule();
        schedule.setExternalId(scheduleExternalId);
        try {
            return buildResponse(workflowMessage, mClient.deleteEventSchedule(schedule, eventExternalId));
        } catch (MediaFirstAdaptorException e) {
            String nackMsg = "An error occurs during the deleting Event Schedule," + e.getMessage();
            logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
        }
    }
}
