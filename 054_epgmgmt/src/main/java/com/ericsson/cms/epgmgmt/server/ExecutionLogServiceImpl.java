/*
 * Serves paged execution-log (job) searches to remote clients. The client filter is converted into
 * a job filter and a page filter. The total match count is stored on the page filter before the
 * page of jobs is fetched. Each job is then converted to a client view, and the list is returned
 * with the total.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.ExecutionLogResult;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGExecutionLogService;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.PageFilter;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

public class ExecutionLogServiceImpl implements IEPGExecutionLogService, NeptuneRemoteService {
	/**
	 * Static, yet reassigned by every constructor call, so all instances use the most recently
	 * resolved manager.
	 */
	private static IJobManager jobManager;

	public ExecutionLogServiceImpl() {
		jobManager = (IJobManager) ApplicationContextUtil.getBean("jobManager", IJobManager.class);
	}

	@Override
	public String getRelativePath() {
		return "service/epgmgmt/IEPGExecutionLogService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public ExecutionLogResult findExecutionLog(ExecutionLogFilter filter) throws NeptuneException {
		JobFilter seachFilter = ObjectsConverter.createJobFilter(filter);
		int totalCount = (int) jobManager.countByFilter(seachFilter);
		PageFilter pageFilter = ObjectsConverter.createPageFeature(filter);
		// The count is set before findJobsByFilter runs, so the paging query can use the full
		// total.
		pageFilter.setTotalCount(totalCount);
		List<UIExecutionLog> uiJobList = new ArrayList<UIExecutionLog>();
		List<JobEntity> jobs = jobManager.findJobsByFilter(seachFilter, pageFilter);
		// Only conversion errors are wrapped here, as a NeptuneException carrying the localized
		// message. Failures in counting or fetching propagate as thrown.
		try {
			for (JobEntity job : jobs) {
				uiJobList.add(ObjectsConverter.createUIJob(job));
			}
		} catch (Exception e) {
			throw new NeptuneException(e.getLocalizedMessage());
		}
		return new ExecutionLogResult(uiJobList, totalCount);
	}

}
