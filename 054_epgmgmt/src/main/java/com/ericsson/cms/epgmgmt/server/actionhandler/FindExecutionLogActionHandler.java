/*
 * Returns a page of execution-log entries for jobs matching a UI filter, plus the total match
 * count. The UI filter becomes a job filter used for both counting and fetching, and the requested
 * page is adjusted against the count before the fetch. Each job is turned into a UI record through
 * ExecutionLogUtil. A job that is neither finished nor queuing is shown as failed when the
 * Hazelcast manager reports its run-on server as down. A failure in that status check only logs a
 * warning, while any other failure in the loop ends the request with a DispatchException.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.JobFilter;
import com.ericsson.cms.epgmgmt.entity.PageFilter;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.PageFilterAdjuster;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ExecutionLogActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.ExecutionLogUtil;
import com.ericsson.cms.epgmgmt.server.utils.JobStatusUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.ExecutionLogResult;
import com.ericsson.cms.epgmgmt.shared.FindExecutionLogAction;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class FindExecutionLogActionHandler extends ExecutionLogActionHandlerBase implements
        ActionHandler<FindExecutionLogAction, ExecutionLogResult> {
    private static Logger logger = LoggerFactory.getLogger(FindExecutionLogActionHandler.class);

    @Override
    public Class<FindExecutionLogAction> getActionType() {
        return FindExecutionLogAction.class;
    }

    @Override
    public ExecutionLogResult execute(FindExecutionLogAction action) throws DispatchException {
        JobFilter searchFilter = ExecutionLogUtil.createJobFilter(action.getFilter());

        // Counted first because the page adjustment below needs the total.
        int totalCount = (int) getJobManager().countByFilter(searchFilter);

        List<UIExecutionLog> uiExecutionLogs = new ArrayList<>();
        PageFilter adjustedFilter = PageFilterAdjuster.adjustPageFilter(ExecutionLogUtil.createPageFeature(action.getFilter()), totalCount);
        List<JobEntity> jobs = getJobManager().findJobsByFilter(searchFilter, adjustedFilter);
        try {
            for (JobEntity job : jobs) {
                UIExecutionLog record = ExecutionLogUtil.createExectionLog(job, getTaskManager(), getJobManager());
                try {
                    // Only jobs that still appear active are checked, which skips the remote
                    // lookup for finished and queued jobs.
                    if (!JobStatusUtil.isFinished(job.getStatus()) && !JobStatusEnum.QUEUING.equals(job.getStatus())) {
                        if (!getHazelcastManager().isRemoteServerUp(job.getRunOn())) {
                            // Only the UI record's status is overwritten here.
                            record.setStatus(JobStatusEnum.FAILDED.toString());
                        }
                    }
                } catch (Exception e) {
                    logger.warn("Error happen when checking job status validity", e);
                }
                uiExecutionLogs.add(record);
            }
        } catch (Exception e) {
            logger.error("error", e);
            throw new DispatchException(e.getLocalizedMessage());
        }

        return new ExecutionLogResult(uiExecutionLogs, totalCount);
    }
}
