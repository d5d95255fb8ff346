/*
 * Builds the status list shown for scheduled jobs. Tasks come from the inherited task manager, the
 * injected job mapping turns each enabled task into a UI status, and the list keeps the order the
 * manager gave. The mapping must be injected through its setter before execute is called.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.UIJobMapping;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetAllJobStatusAction;
import com.ericsson.cms.epgmgmt.shared.JobStatusListResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetAllJobStatusActionHandler extends TaskActionHandlerBase
		implements ActionHandler<GetAllJobStatusAction, JobStatusListResult> {

	private static Logger logger = LoggerFactory.getLogger(GetAllJobStatusActionHandler.class);
	
	private UIJobMapping jobMapping;
	
	@Override
	public Class<GetAllJobStatusAction> getActionType() {
		return GetAllJobStatusAction.class;
	}

	@Override
	public JobStatusListResult execute(GetAllJobStatusAction action) throws DispatchException {
		// Fetched outside the try, so a failure here propagates as thrown rather than being logged
		// and wrapped in a DispatchException.
		List<Task> tasks = getTaskManager().getTasks();
		List<UIJobStatus> jobs = new ArrayList<UIJobStatus>();
		try {
			for (Task task : tasks) {
				// Disabled tasks are skipped, so the result can be shorter than the task list.
				if (task.isEnabled()) {
					jobs.add(jobMapping.getJobStatus(task));
				}
			}
		} catch (Exception e) {
			logger.error("Cannot get all job status.", e);
			throw new DispatchException("Cannot get all job status.", e);
		}
		return new JobStatusListResult(jobs);
	}

	@Autowired
	public void setJobMapping(UIJobMapping jobMapping) {
		this.jobMapping = jobMapping;
	}

	
}
