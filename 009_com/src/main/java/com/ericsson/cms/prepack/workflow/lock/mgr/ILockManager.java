package com.ericsson.cms.prepack.workflow.lock.mgr;

import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.ericsson.cms.prepack.workflow.lock.entity.WFLockInfo;

import java.util.Collection;

/**
 * @Description:  Workflow lock manager interface
 */
public interface ILockManager {

    /**
     * @Description Try to obtain a workflow name lock, the under layer would ensure the thread safe for concurrent
     * acquire.
     * @param lockName  The workflow identit name, the lock would be unique for the workflow.
     * @param owner  The object who request the lock
     * @param duration how long the lock is valid. the under layer will automatically unlock when time out.
     * @Note A lock created by some one, might be possible released by others. This can only happen if the original
     * locker's workflow is failed or cancelled. In this case, the new request may possible get success.
     *
     * @return true when succeed to obtain the lock, false when some one else acquired
     */
    boolean lock(String lockName, LockOwer owner, long duration);

    /**
     * @Description request to release a lock.
     * @param lockName the identit name of the workflow, which is already locked.
     * @param owner the object who originally request the lock.
     * @Note Only owner can release the lock, release by other would possible fail.
     *
     * @return true when there is no such lock, or the release is success, false when failed.
     */
    boolean unlock(String lockName, LockOwer owner);

    /**
     * @Description release a lock.
     * @param lock the object who request the lock.
     * @Note the implementor might release the lock without owner validation. Use with caution.
     *
     * @return true when there is no such lock, or the release is success, false when failed.
     */
    boolean unlock(WFLockInfo lock);
    /**
     * @Description List current inactive workflow & its acquired lock.
     *
     * @return A collection of inactive workflow and it's acquired lock.
     */
    Collection<LockOwer> getInactiveOwner();

    /**
     * @Description List all acquired locks.
     *
     * @return A collection of active locks.
     */
    Collection<WFLockInfo> getAllLocks();
}
