/*
 * Clears a title's DistributionStatus property when a work order from a configured set of
 * templates fails or is cancelled. A new TitlePropertyCleaner is built for each event. It reads
 * the comma-separated monitor.templates list on each FAILED or CANCELLED event and accepts the
 * event only when the process's template name matches a list entry, ignoring case. Both outcomes
 * send one set-property message that writes "" to DistributionStatus.
 */
package com.ericsson.cms.workorder.status.listener;

import com.ericsson.cms.prepack.common.listener.WFSEventHandlerBase;
import com.ericsson.cms.prepack.common.listener.WorkorderListenerBase;
import com.ericsson.cms.prepack.common.properties.util.CommonResourceTypeProperties;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class TitlePropertyCleanUpListener extends WorkorderListenerBase {
	
	protected static final Logger LOGGER                = Logger.getLogger(TitlePropertyCleanUpListener.class);
	protected static final String SET_TITLE_PROPERTY_UID    = "01CM26";
	protected static final String TITLE_DISTRIBUTION_STATUS = "DistributionStatus";
	
	// Monitor templates
    private static final String LISTENER_PROP_MONITOR_TEMPLATE = "monitor.templates";
	
	
	protected static final String PROP_NAME                 = "propertyName";
	protected static final String PROP_VALUE                = "propertyValue";
	protected static final String BLANK                     = "";


	public TitlePropertyCleanUpListener() throws IOException {
		super();
	}

	@Override
	protected WFSEventHandlerBase getEventHandler(
			WorkflowProcessEvent event) {
		return new TitlePropertyCleaner(event);
	}
	
	private static class TitlePropertyCleaner extends WFSEventHandlerBase 
	{
		
		public TitlePropertyCleaner(WorkflowProcessEvent event) {
			super(event);
		}

		@Override
		public boolean isMonitoredTarget() 
		{
			
			WorkflowProcessEventType type = wfEvent.getType();
            
            if (type == WorkflowProcessEventType.FAILED || type == WorkflowProcessEventType.CANCELLED) 
            {
            	// Read on every FAILED or CANCELLED event. A null or empty result makes the
            	// handler ignore the event.
            	String monitorTempaltes = CommonResourceTypeProperties.getInstance().getProperty(getClass(), LISTENER_PROP_MONITOR_TEMPLATE);
            	
            	if(LOGGER.isDebugEnabled()) {
            		LOGGER.debug(TitlePropertyCleaner.class.getSimpleName() + " Monitor tempaltes: " + monitorTempaltes);
            	}
            	
            	String currentRunningTempalte = wfEvent.getProcess().getProcessDefinition().getName();
            	
            	if(monitorTempaltes == null || monitorTempaltes.isEmpty()) 
            	{
            		return false;
            	}
            	
            	if(currentRunningTempalte == null || currentRunningTempalte.isEmpty()) 
            	{
            		return false;
            	} 
            	else 
            	{
            		// Splits on a comma plus any following whitespace, so "A, B,C" gives A, B and
            		// C. Only the running template name is trimmed, so an entry with leading space
            		// before the first item or with trailing spaces never matches.
            		String[] templateArr = monitorTempaltes.split(",\\s*");
            		for(String t : templateArr) 
            		{
                		if(t.equalsIgnoreCase(currentRunningTempalte.trim()))
                		{
                			return true;
                		}
                	}
            	}
            }
            
            return false;
		}

		@Override
		public void handleFailed() {
			
			// The titleId is passed on unchecked, so a null id is sent as-is in the message
			// parameters.
			String titleId = (String)wfEvent.getProcess().getContextInstance().getVariable("titleId");
			
			removeTitleProperty(titleId, TITLE_DISTRIBUTION_STATUS);
			
		}

		@Override
		public void handleCancel() {
			// A cancellation clears the property just as a failure does.
			handleFailed();
		}
		
        /**
         * Removes the property by writing an empty value through the set-property message. A send
         * failure becomes a RuntimeException that names the title and property.
         */
        protected void removeTitleProperty(String titleId, String propName)
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("titleId", titleId);
            params.put(PROP_NAME, propName);
            params.put(PROP_VALUE, BLANK);

            try 
            {
                sendOutgoingMsg(SET_TITLE_PROPERTY_UID, params);
            } 
            catch (Exception e) 
            {
                throw new RuntimeException("Failed to remove title property! Title id : " + titleId + ", Property name: " + propName, e);
            }
        }
		
	}
}
