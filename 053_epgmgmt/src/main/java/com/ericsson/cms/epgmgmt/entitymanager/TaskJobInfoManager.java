/*
 * Reads execution records of EPG tasks for a trailing window of days through JPA named queries and
 * copies them into TaskJobInfo objects. Both public lookups take the window from now minus the
 * given days up to now and filter by task or by partner. Each passes its results through the same
 * field-by-field conversion. The entity manager is injected by the container with transaction
 * scope.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.TaskExeInfo;
import com.ericsson.epgmgr.plugin.IEPGTaskJobInfoManager;
import com.ericsson.epgmgr.plugin.TaskJobInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class TaskJobInfoManager implements IEPGTaskJobInfoManager {

    private static Logger logger = LoggerFactory
            .getLogger(TaskJobInfoManager.class);

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    @Override
    public List<TaskJobInfo> getTaskExecutedRecord(long taskId,
            int days) {

        Calendar cal = Calendar.getInstance();

        // Subtracting days from the current time gives the window start; for example days = 7 at
        // noon on a Wednesday gives noon on the previous Wednesday, and a negative days value
        // moves the start into the future.
        cal.add(Calendar.DAY_OF_MONTH, (days * -1));

        return convertToTaskJobInfo(getTaskExeInfos(taskId, cal.getTime(),
                (new Date())));

    }

    private List<TaskJobInfo> convertToTaskJobInfo(List<TaskExeInfo> jobs) {

        if (CollectionUtils.isEmpty(jobs)) {
            // A null or empty result returns an immutable empty list, so callers must not add to
            // it.
            return Collections.emptyList();
        }

        // Presized to the entity count because each entity maps to exactly one TaskJobInfo, in the
        // order the query returned them.
        List<TaskJobInfo> taskJobInfos = new ArrayList<TaskJobInfo>(jobs.size());

        TaskJobInfo taskJobInfo = null;

        for (TaskExeInfo taskExeInfo : jobs) {

            taskJobInfo = new TaskJobInfo();
            taskJobInfo.setTaskId((taskExeInfo.getTaskId()));
            taskJobInfo.setTaskName(taskExeInfo.getTaskName());
            taskJobInfo.setPartnerId((taskExeInfo.getPartnerId()));
            taskJobInfo.setExeIdentify(taskExeInfo.getIdentify());
            taskJobInfo.setStartDate(taskExeInfo.getStartDate());
            taskJobInfo.setEndDate(taskExeInfo.getEndDate());
            taskJobInfo.setFolders(taskExeInfo.getFolders());
            taskJobInfo.setFileNames(taskExeInfo.getFileNames());
            taskJobInfo.setComments(taskExeInfo.getComments());
            taskJobInfos.add(taskJobInfo);
        }

        return taskJobInfos;

    }

    /**
     * query task execute info of a task within a date range
     */
    @SuppressWarnings("unchecked")
    public List<TaskExeInfo> getTaskExeInfos(long taskId, Date startDate,
            Date endDate) {

        try {
            Query query = entityManager.createNamedQuery("TaskExeInfo."
                    + "queryByTaskDate_orderBy_identify");
            // These parameter names must match those declared in the named query on the
            // TaskExeInfo entity, or setParameter fails.
            query.setParameter("TASK_ID", taskId);
            query.setParameter("START_DATE", startDate);
            query.setParameter("END_DATE", endDate);
            return query.getResultList();
        } catch (NoResultException ex) {
            logger.debug(ex.getMessage(), ex);
            return Collections.emptyList();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TaskJobInfo> getProviderExecutedRecord(long partnerId,
            int days) {

        Calendar cal = Calendar.getInstance();

        // Same window as in getTaskExecutedRecord, but the named query filters by partner instead
        // of by task.
        cal.add(Calendar.DAY_OF_MONTH, (days * -1));

        List<TaskExeInfo> partnerExecutedRecords = null;

        try {
            Query query = entityManager.createNamedQuery("TaskExeInfo."
                    + "queryByPartnerDate_orderBy_identify");
            query.setParameter("PARTNER_ID", partnerId);
            query.setParameter("START_DATE", cal.getTime());
            query.setParameter("END_DATE", (new Date()));
            partnerExecutedRecords = query.getResultList();
        } catch (NoResultException ex) {
            logger.debug(ex.getMessage(), ex);
            partnerExecutedRecords = Collections.emptyList();
        }
        // The catch branch and the conversion both reduce an empty outcome to an empty list, never
        // null.
        return convertToTaskJobInfo(partnerExecutedRecords);
    }
}
