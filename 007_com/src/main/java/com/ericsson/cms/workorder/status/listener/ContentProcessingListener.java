/*
 * Reacts to top-level content-processing work orders that fail or are cancelled, keyed by the work
 * order's titleId variable. A new CpEventHandler is built for each event. Its isMonitoredTarget
 * accepts only FAILED or CANCELLED events of templates carrying the PrepackContentProcessing
 * annotation, and cancellation is handled as failure. When the title's CP_RERUN property is
 * "true", the handler holds a class-wide lock while it waits, confirms no content-processing work
 * order is still active for the title, and restarts processing through a series of outgoing
 * messages. It then polls for the rerun template to appear. Otherwise it clears
 * IS_CONTENT_PROCESSING and sets CP_FAILED on the title.
 */
package com.ericsson.cms.workorder.status.listener;

import com.ericsson.cms.prepack.common.listener.WFSEventHandlerBase;
import com.ericsson.cms.prepack.common.listener.WorkorderListenerBase;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.driver.search.ListParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.sysavio.workflow.driver.service.IProcessSearchService;
import com.sysavio.workflow.message.WorkflowMessage;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContentProcessingListener extends WorkorderListenerBase {
	
    private static final Logger LOGGER                                   = Logger.getLogger(ContentProcessingListener.class);
    /**
     * Message UIDs passed to sendOutgoingMsg. Each method below builds the parameter map that goes
     * with its UID; the title property get and set messages take titleId, propertyName and, for
     * set, propertyValue.
     */
    protected static final String SET_TITLE_PROPERTY_UID                 = "01CM26";
    protected static final String GET_TITLE_PROPERTY_UID                 = "01CM25";
    protected static final String GET_ASSET_CUSTOM_FIELD_VALUE_MSGUID    = "01CM56";
    protected static final String SET_ASSET_METADATA_CUSTOM_FIELD_VALUES = "01CM59";
    protected static final String NORMALIZE_TITLE_MSGUID                 = "01CM18";
    protected static final String SEND_INGESTED_EVENT_MSGUID             = "01CM12";
    protected static final String GET_ASSETID_BY_ASSETTYPE_MSGUID        = "01CM28";
    
    /**
     * Title property names read or written through the title property messages.
     */
    protected static final String IS_CONTENT_PROCESSING                  = "IS_CONTENT_PROCESSING";
    protected static final String CP_RERUN                               = "CP_RERUN";
    protected static final String CP_FAILED                              = "CP_FAILED";
    
    
    /**
     * Parameter map keys. FIELD and VALUE get a numeric suffix, so FIELD + 1 becomes "field1" and
     * pairs with "value1".
     */
    protected static final String CONFIG_PATH                            = "configPath";
    protected static final String PROP_NAME                              = "propertyName";
    protected static final String PROP_VALUE                             = "propertyValue";
    protected static final String VALUE                                  = "value";
    protected static final String TITLE_STATE                            = "Title_State";
    protected static final String TITLE_STATE_MACHINE_EVENT              = "Title_State_Machine_Event";
    protected static final String ASSET_ID                               = "assetId";
    protected static final String ASSET_TYPE                             = "assetType";
    protected static final String FIELD                                  = "field";
    
    protected static final String WFS_ES_PROCESS_STATUS                  = "status";
    /**
     * Statuses searched as not yet completed. Each entry is uppercased and passed to
     * ProcessStatus.valueOf, so it must match an enum constant name or the search methods throw
     * IllegalArgumentException.
     */
    protected static final String[] NON_COMPLETED_STATUS                 = {"CREATED", "RUNNING", "QUEUED", "BUSY"};
    /**
     * Template name compared exactly with running process definitions to detect that the rerun has
     * started.
     */
    protected static final String CP_INIT_STATE                          = "Determine Asset Reprocessing";
    
    protected static final String PREPACK_CONTENT_PROCESSING_ANNOTATION  = "@Category(\"PrepackContentProcessing\")";
    
    /**
     * With SLEEP_INTERVAL of 1000 ms, this bounds the rerun poll to about 10 seconds.
     */
    protected static final int MAX_RETRY_TIMES                           = 10;
    
    protected static final long SLEEP_INTERVAL                           = 1000;
    
    /**
     * Static, so one lock is shared by every handler, for all titles. It serializes the
     * check-then-trigger sequence, so two failure events cannot both find no active work order and
     * both trigger a rerun.
     */
    private static final Object lock                                     = new Object();
    
    public ContentProcessingListener() throws IOException {
        super();
    }

    @Override
    protected WFSEventHandlerBase getEventHandler(WorkflowProcessEvent event) {
        return new CpEventHandler(event);
    }
    
    private static class CpEventHandler extends WFSEventHandlerBase {
        public CpEventHandler( WorkflowProcessEvent wfEvent ) {
            super(wfEvent);
        }

        /**
         * The first annotation equal to the content-processing marker decides the result. A
         * process with a super process token is a subprocess and is skipped, so only the top-level
         * work order triggers handling. Other event types, or templates without the marker, return
         * false.
         */
        @Override
        public boolean isMonitoredTarget() {
            WorkflowProcessEventType type = wfEvent.getType();
            if(type == WorkflowProcessEventType.FAILED 
                || type == WorkflowProcessEventType.CANCELLED) {

                WorkflowTemplate wt = wfEvent.getProcess().getProcessDefinition();
                Collection<String> annotations = wt.getAnnotations();
                String templateName = wt.getName();
                
                for (String aName : annotations) {
                    if( aName.equals(PREPACK_CONTENT_PROCESSING_ANNOTATION) ){
                        boolean isSubProcess = wfEvent.getProcess().getSuperProcessToken() != null;
                        if(isSubProcess) {
                            LOGGER.warn("Tempalte: " + templateName + " encountered failure or cancelation, but it is a subprocess, skip it!");
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
            
            return false;
        }

        @Override
        public void handleCancel() {
            handleFailed();
        }
        
        @Override
        public void handleFailed() {  	
        		
            String failedOrCanceledTemplate = wfEvent.getProcess().getProcessDefinition().getName();
            long workOrderId = wfEvent.getProcess().getId();
            LOGGER.info("Work order [" + failedOrCanceledTemplate + " : " + workOrderId +"] process failed!");
            
            // A missing or empty titleId ends handling with no title changes. A non-String
            // variable would make this cast throw ClassCastException.
            String titleId = (String)wfEvent.getProcess().getContextInstance().getVariable("titleId");
            if(titleId == null || titleId.isEmpty()) {
                return;
            }
            
            // Any message failure surfaces here as a RuntimeException thrown out of handleFailed.
            String isCpRerun = getCpRerunFlag(titleId);
            
            // Only a value that Boolean.valueOf reads as true, meaning "true" in any case, takes
            // the rerun path. Values such as "", null, "false" or "yes" go to the mark-failed
            // branch.
            if(isCpRerun != null && !isCpRerun.isEmpty() && Boolean.valueOf(isCpRerun)) {
            	synchronized(lock) {
            		int counter = 0;
            		// This call sleeps 10 s while the lock is held, so other events wait behind
            		// it. If a content-processing work order is still active, neither a rerun nor
            		// the failure flags happen for this event.
            		if(isNoActiveCpWorkOrder(titleId)) {
            			
            			LOGGER.info("Re-run content processing for template: " + failedOrCanceledTemplate + " which was failed or canceled during content processing!");
            			
            			// An exception here leaves the synchronized block, which releases the
            			// lock, and propagates out of handleFailed without polling.
            			triggerCpRerun(titleId);
            			
            			// Polls about once a second for up to MAX_RETRY_TIMES (10) tries, so at
            			// most about 10 s; the result is not checked afterwards. An interrupt is
            			// logged and stops polling.
            			while(!isCpRerunTriggered(titleId) && counter < MAX_RETRY_TIMES) {
            				try {
            					
            					LOGGER.info("CP Re-run is still not triggered successfully. Process id: " + workOrderId);
            					Thread.sleep(SLEEP_INTERVAL);
            					++counter;
            					
            				} catch (InterruptedException e) {
            					
            					LOGGER.error(e);
            					// Restores the interrupt status that Thread.sleep cleared, so code
            					// further up the thread can still see the interrupt.
            					Thread.currentThread().interrupt();
            					break;
            					
            				}
            			}
            		}
            	}
            } else {
            	
            	// Clears IS_CONTENT_PROCESSING first, then sets CP_FAILED. If the reset throws,
            	// CP_FAILED is not set.
            	LOGGER.info("Tempalte: " + failedOrCanceledTemplate + " failed or canceled during content processing!");
            	
	            // reset is_content_processing flag
	            resetIsContentProcessingFlag(titleId);
            	
            	// mark cp failed flag
	            markCpFailedFlag(titleId);
            	
            }
        }
        
        /**
         * check if the content processing re-run template is running against the given title id
         */
        protected boolean isCpRerunTriggered(String titleId) {
        	// Searches all processes in a non-completed status and returns true on the first one
        	// whose titleId matches and whose template name equals CP_INIT_STATE. For example, a
        	// RUNNING "Determine Asset Reprocessing" process for the same title gives true, while
        	// the same template for another title does not.
        	boolean cpRerunTrigger = false;
            // The search service is looked up from the registry on every call.
            IProcessSearchService searchService = ServiceRegistry.getDefault().lookup(IProcessSearchService.class);
            SearchCriteria searchCriteria = new SearchCriteria();
            ListParameter statusParams = new ListParameter(
                    WFS_ES_PROCESS_STATUS,
                    SearchType.PROCESSSTATUS);
            for (String status : ContentProcessingListener.NON_COMPLETED_STATUS) {
                statusParams.addValue(ProcessStatus.valueOf(status.toUpperCase()));
            }
            searchCriteria.addParameter(statusParams);
            
            List<WorkflowProcess> runningProcessses = searchService.search(searchCriteria);
            for (WorkflowProcess wfp : runningProcessses) {
                String titleIdVar = (String)wfp.getContextInstance().getVariable("titleId");
                if(titleIdVar != null && titleIdVar.equals(titleId) && wfp.getProcessDefinition().getName().equals(CP_INIT_STATE)) {
                	cpRerunTrigger = true;
                	LOGGER.info("Content processing re-run has triggered against title: " + titleId);
                	break;
                }
            }
            return cpRerunTrigger;
        }
        
        /**
         * Returns the asset id that the lookup message reports for the title and asset type, or ""
         * when the response is null. A send failure becomes a RuntimeException.
         */
        protected String getAssetDbId(String titleId, String assetType) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("titleId", titleId);
            params.put(ASSET_TYPE, assetType);
            
            WorkflowMessage response = null;
            String assetId = "";
            try {
                response = sendOutgoingMsg(GET_ASSETID_BY_ASSETTYPE_MSGUID, params);
                if(response != null) {
                    assetId = (String)response.getParameterValue(ASSET_ID);
                }
                return assetId;
            } catch (Exception e) {
                throw new RuntimeException("Failed to get asset id for asset type: " + assetType + " of title id : " + titleId);
            }
        }
        
        /**
         * Returns the CP_RERUN property value, or "" when no response arrives. The value may also
         * be null if the response lacks propertyValue, and the caller allows for that.
         */
        protected String getCpRerunFlag(String titleId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("titleId", titleId);
            params.put(PROP_NAME, CP_RERUN);
            
            String cpRerun = "";
            WorkflowMessage response = null;
            try {
                response = sendOutgoingMsg(GET_TITLE_PROPERTY_UID, params);
                if(response != null) {
                    cpRerun = (String)response.getParameterValue(PROP_VALUE);
                }
                return cpRerun;
            } catch (Exception e) {
                throw new RuntimeException("Failed to get content processing re-run flag for title id : " + titleId + ", property name: " + CP_RERUN, e);
            }
        }
        
        /**
         * Writes "false" to IS_CONTENT_PROCESSING, and wraps any send failure in a
         * RuntimeException.
         */
        protected void resetIsContentProcessingFlag(String titleId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("titleId", titleId);
            params.put(PROP_NAME, IS_CONTENT_PROCESSING);
            params.put(PROP_VALUE, "false");
            
            try {
                sendOutgoingMsg(SET_TITLE_PROPERTY_UID, params);
            } catch (Exception e) {
                throw new RuntimeException("Failed to reset IS_CONTENT_PROCESSING flag for title id : " + titleId + ", Property name: " + IS_CONTENT_PROCESSING, e);
            }
        }
        
        /**
         * Blanks the Title_State and Title_State_Machine_Event custom fields on the title's TITLE
         * asset. Without a TITLE asset id it throws IllegalStateException before sending anything.
         */
        protected void resetNecessaryMetadataForRerun(String titleId) {
            String titleAssetId = getAssetDbId(titleId, "TITLE");
            if(titleAssetId == null || titleAssetId.isEmpty()) {
                throw new IllegalStateException("Title Asset id for title: " + titleId + " not found!");
            }
            
            Map<String, String> params = new HashMap<String, String>();
            params.put("titleId", titleId);
            params.put(ASSET_ID, titleAssetId);
            params.put(FIELD + 1, TITLE_STATE);
            params.put(FIELD + 2, TITLE_STATE_MACHINE_EVENT);
            params.put(VALUE + 1, "");
            params.put(VALUE + 2, "");
            
            try {
                sendOutgoingMsg(SET_ASSET_METADATA_CUSTOM_FIELD_VALUES, params);
            } catch (Exception e) {
                throw new RuntimeException("Failed to reset metadata for title id: " + titleId, e);
            }
        }
        
        /**
         * Sends the normalize-title message for the title, and wraps any failure in a
         * RuntimeException.
         */
        protected void normalizeTitle(String titleId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("titleId", titleId);
            
            try {
                sendOutgoingMsg(NORMALIZE_TITLE_MSGUID, params);
            } catch (Exception e) {
                throw new RuntimeException("Failed to normalize title, id: " + titleId, e);
            }
        }
        
        /**
         * Sends the ingested-event message for the title, and wraps any failure in a
         * RuntimeException.
         */
        protected void sendIngestedEvent(String titleId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("titleId", titleId);
            
            try {
                sendOutgoingMsg(SEND_INGESTED_EVENT_MSGUID, params);
            } catch (Exception e) {
                throw new RuntimeException("Failed to send ingest event for title id: " + titleId, e);
            }
        }
        
        /**
         * Writes "true" to the title's CP_FAILED property.
         */
        protected void markCpFailedFlag(String titleId) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("titleId", titleId);
            params.put(PROP_NAME, CP_FAILED);
            params.put(PROP_VALUE, "true");
            
            try {
                sendOutgoingMsg(SET_TITLE_PROPERTY_UID, params);
            } catch (Exception e) {
                throw new RuntimeException("Failed to mark re-run flag for title: " + titleId, e);
            }
        }
        
        /**
         * Waits 10 s first so that content processing has time to appear or finish. An interrupt
         * during the wait returns false, which the caller treats as still active, so no rerun
         * happens. After the wait it returns false on the first non-completed process for this
         * title whose template carries the content-processing annotation. It returns true
         * otherwise, including when the search returns nothing; processes for the title without
         * the annotation are ignored.
         */
        protected boolean isNoActiveCpWorkOrder(String titleId) {
        	
        	// wait 10s before checking if content processing is still running
        	try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				LOGGER.error(e);
				Thread.currentThread().interrupt();
				return false;
			}
        	
        	boolean isCpRunning = false;
            IProcessSearchService searchService = ServiceRegistry.getDefault().lookup(IProcessSearchService.class);
            SearchCriteria searchCriteria = new SearchCriteria();
            ListParameter statusParams = new ListParameter(
                    WFS_ES_PROCESS_STATUS,
                    SearchType.PROCESSSTATUS);
            for (String status : ContentProcessingListener.NON_COMPLETED_STATUS) {
                statusParams.addValue(ProcessStatus.valueOf(status.toUpperCase()));
            }
            searchCriteria.addParameter(statusParams);
            
            List<WorkflowProcess> runningProcess = searchService.search(searchCriteria);
            for (WorkflowProcess process : runningProcess) {
                String titleIdVar = (String)process.getContextInstance().getVariable("titleId");
                if(titleIdVar == null || !titleIdVar.equals(titleId)) {
                    continue;
                } else {
                    Collection<String> annotations = process.getProcessDefinition().getAnnotations();
                    isCpRunning = annotations.contains(PREPACK_CONTENT_PROCESSING_ANNOTATION);
                    if(isCpRunning) {
                        LOGGER.info("Content Processing work order: " + process.getProcessDefinition().getName() + " is still running under title: " + titleId + ", skip cp re-run...");
                        return false;
                    }
                }
            }
            return true;
        }
        
        /**
         * The steps run in a fixed order, and each throws on failure, which stops the later ones.
         * For example, if the TITLE asset is missing, IS_CONTENT_PROCESSING is already "false" but
         * no normalize or ingested event is sent.
         */
        protected void triggerCpRerun(String titleId) {
            if(titleId != null && !titleId.isEmpty()) {
            	
                resetIsContentProcessingFlag(titleId);
                resetNecessaryMetadataForRerun(titleId);
                normalizeTitle(titleId);
                sendIngestedEvent(titleId);
            }
        }
    }
}
