/*
 * Returns one task, looked up by id, converted for the UI and enriched with job and plugin status.
 * The plugin type derived from the partner type decides the rest of the enrichment. Publisher
 * tasks get subscribed-task status, depending-provider status and receiver endpoint info from
 * TaskActionHandlerBase, and all other tasks get provider endpoint info. An unknown id yields a
 * result with no task instead of an error.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetTaskAction;
import com.ericsson.cms.epgmgmt.shared.TaskResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetTaskActionHandler extends TaskActionHandlerBase implements
		ActionHandler<GetTaskAction, TaskResult> {
    private static Logger logger = LoggerFactory.getLogger(GetTaskActionHandler.class);

    /**
     * Injected by setter and used only to fill the job status of the returned task.
     */
    private UIJobMapping jobMapping;
    
	/**
	 * @return the class type
	 */
	@Override
	public Class<GetTaskAction> getActionType() {
		return GetTaskAction.class;
	}

	/**
	 * @param action the action
	 * @throws DispatchException dispatch exception
	 * @return the dispatchable result
	 */
	@Override
	public TaskResult execute(GetTaskAction action) throws DispatchException {
		TaskResult result = new TaskResult();       

		// The lookup sits outside the try, so an exception from getTask propagates as thrown
		// instead of being wrapped in a DispatchException.
		Task task = getTaskManager().getTask(action.getId());

		try {
            if (task != null) {
                
                UITask uiTask = TaskUtil.convert(task);
                
                // TaskUtil.convert receives no job mapping here, so the job status is filled in
                // separately.
                uiTask.setJobStatus(this.jobMapping.getJobStatus(task));
                
                result.setTask(uiTask);
                
                // The type string selects which base-class helpers run below; addPluginStatus runs
                // for every type.
                String type = EPGPluginTypeEnum.convertByParnterType(uiTask.getPartnerType());
                
                addPluginStatus(uiTask, type);
                
                if (EPGPluginTypeEnum.isPublisher(type)) {
                    addSubscribedTaskStatus(uiTask);
                    
                    addDependingProviderStatus(task, uiTask);
                    
                    addReceiverSpecificEndpointInfo(uiTask);
                } else {
                    addProviderSpecificEndpointInfo(uiTask);
                }
            }
		} catch (Exception e) {
			// Both the log entry and the thrown DispatchException keep the cause and name the
			// requested task id in the log.
			logger.error("Cannot get task[" + action.getId() + "]", e);
			throw new DispatchException("Cannot get task.", e);
		}
		return result;
	}
	   
    @Autowired
    public void setJobMapping(UIJobMapping jobMapping) {
        this.jobMapping = jobMapping;
    }
}
