/*
 * Adds a manifest file to a MediaFirst title, tagged with a keyframe size class. The size class
 * comes from the message's width compared against two width limits configured for the destination.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AddManifestFileToTitleMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddManifestFileToTitleMessageDispatcher.class));
    /**
     * These three labels are the only size values this dispatcher passes to the client.
     */
    public static final String KEYFRAME_SMALL = "small";
    public static final String KEYFRAME_MEDIUM = "medium";
    public static final String KEYFRAME_LARGE = "large";
    
    public AddManifestFileToTitleMessageDispatcher() {
    }

    public AddManifestFileToTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {

        try {
            Util.validateRequired(workflowMessage, "mfTitleId", "filePath", "width");
            String titleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
            String filePath = Util.getStringValueTrimmed(workflowMessage, "filePath");
            String widthStr = Util.getStringValueTrimmed(workflowMessage, "width");
            //Size mapping
            String smallMaxWidthStr = MediaFirstProperties.getStringProperty(
                    getDestination().getName(), "mediafirst.keyframes.small.max.width");
            String mediumMaxWidthStr = MediaFirstProperties.getStringProperty(
                    getDestination().getName(), "mediafirst.keyframes.medium.max.width");
            
            // A width or limit that is not an integer throws NumberFormatException, which the
            // catch below rethrows wrapped.
            int width = Integer.parseInt(widthStr);
            int smallMaxWidth = Integer.parseInt(smallMaxWidthStr);
            int mediumMaxWidth = Integer.parseInt(mediumMaxWidthStr);
            
            // Both limits are inclusive and small is checked first. With limits 320 and 640, a
            // width of 320 gives small, 500 gives medium and 1280 falls through to large.
            String size = KEYFRAME_LARGE;
            if(width <= smallMaxWidth) {
            	size = KEYFRAME_SMALL;
            } else if(width <= mediumMaxWidth) {
            	size = KEYFRAME_MEDIUM;
            } 
            
            return buildResponse(workflowMessage, getMediaFirstRestClient().addManifestToTitle(titleId, filePath, size));
        } catch (Exception e) {
            // The cause's message is appended directly, with no separator, and the exception is
            // rethrown instead of being turned into a nack.
            String nackMsg = "Failed to add manifest to Title." + e.getMessage();
            logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
        }

    }
}
