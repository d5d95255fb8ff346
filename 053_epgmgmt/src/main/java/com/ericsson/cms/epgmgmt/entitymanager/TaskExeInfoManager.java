/*
 * Stores and removes task execution records through a JPA entity manager of the epgmanagerjpaunit
 * unit. Each method is @Transactional, so it opens a Spring transaction or joins the caller's, and
 * its persist, merge or bulk delete commits with that transaction. The two deletes run named
 * queries declared on the entity and return how many rows they removed.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.TaskExeInfo;
import com.ericsson.cms.epgmgmt.service.ITaskExeInfoManager;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;

import org.springframework.transaction.annotation.Transactional;

/**
 * Records of the task executions an ingest route policy keeps (one per task and file identify):
 * created, updated, and removed from an identify on when a provider's files are taken again.
 */
public class TaskExeInfoManager implements ITaskExeInfoManager {

    /**
     * Transaction-scoped context: entities handed back become detached once the surrounding
     * transaction ends.
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    @Override
    @Transactional
    public TaskExeInfo createTaskExeInfo(TaskExeInfo taskExeInfo) {
        // persist makes the given instance itself managed, so the caller's own object is returned,
        // not a copy.
        entityManager.persist(taskExeInfo);
        return taskExeInfo;
    }

    @Override
    @Transactional
    public TaskExeInfo mergeTaskExeInfo(TaskExeInfo taskExeInfo) {
        // merge returns a managed copy and leaves the argument detached, so callers must keep the
        // returned object.
        return entityManager.merge(taskExeInfo);
    }

    @Override
    @Transactional
    public int deleteTaskExeInfoAfterSpecificDate(long taskId, String date) {
        // Bulk delete via executeUpdate, which bypasses the persistence context, so records
        // already loaded in the same transaction are not refreshed.
        return entityManager.createNamedQuery("TaskExeInfo.deleteExeInfoAfterSpecificDate").setParameter("TASK_ID", taskId)
                .setParameter("SPECIFIC_DATE", date).executeUpdate();
    }

    @Override
    @Transactional
    public int deleteRoviRecordsAfterSpecificDate(long partnerId, String date) {
        return entityManager.createNamedQuery("TaskExeInfo.deleteRoviRecordsAfterSpecificDate")
                .setParameter("PARTNER_ID", partnerId).setParameter("SPECIFIC_DATE", date).executeUpdate();
    }
}
