/*
 * Deletes the MediaFirst series whose id comes from the mfSeriesId field. It calls the client's
 * deleteSeries and builds the reply from the result; any failure is logged and rethrown unchecked.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeleteSeriesMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteSeriesMessageDispatcher.class));

    public DeleteSeriesMessageDispatcher() {
        super();
    }

    public DeleteSeriesMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // The key is written out here and again on the next line, so changing one without the
            // other would read a different field from the one checked.
            Util.validateRequired(workflowMessage, "mfSeriesId");
            String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, "mfSeriesId");
            return buildResponse(workflowMessage, getMediaFirstRestClient().deleteSeries(mfSeriesId));
        } catch (Exception ex) {
            // The cause's message is not part of this text; it can only be reached through the
            // chained exception.
            String nackMsg = "An error occurs during the deleting series. ";
            logger.error(nackMsg, ex);
            throw new RuntimeException(nackMsg, ex);
        }        
    }    

}
