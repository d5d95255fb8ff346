/*
 * Returns the tasks of one partner, looked up by its uuid and converted for the UI through
 * TaskUtil with the injected job mapping. No plugin, subscriber or endpoint enrichment is done
 * here, unlike the id-based list handler. Any exception is logged and replaced by a
 * DispatchException with a fixed message.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetTasksByPartnerUuidAction;
import com.ericsson.cms.epgmgmt.shared.TasksResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetTasksByPartnerUuidActionHandler extends TaskActionHandlerBase implements
		ActionHandler<GetTasksByPartnerUuidAction, TasksResult> {

	private static Logger logger = LoggerFactory.getLogger(GetTasksActionHandler.class);
	
	/**
	 * Must be injected before execute runs, since the conversion takes it.
	 */
	private UIJobMapping jobMapping;

	/**
	 * {@inheritDoc}
	 *
	 * @return the class type.
	 */
	@Override
	public Class<GetTasksByPartnerUuidAction> getActionType() {
		return GetTasksByPartnerUuidAction.class;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param action
	 *            the action.
	 * @throws DispatchException
	 *             - exception.
	 * @return The dispatchable result.
	 */
	@Override
	public TasksResult execute(GetTasksByPartnerUuidAction action) throws DispatchException {
		try {
			// Lookup and conversion are one expression inside the try, so a failure in either ends
			// as the same DispatchException.
			return new TasksResult(TaskUtil.convertList(getTaskManager().getTasksForPartnerByUuid(action.getPartnerUuid()), 
			        this.jobMapping));
		} catch (Exception e) {
			logger.error("error", e);
			throw new DispatchException("Get tasks fail");
		}
	}
	   
    @Autowired
    public void setJobMapping(UIJobMapping jobMapping) {
        this.jobMapping = jobMapping;
    }
}
