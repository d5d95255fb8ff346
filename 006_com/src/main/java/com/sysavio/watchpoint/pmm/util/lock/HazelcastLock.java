package com.sysavio.watchpoint.pmm.util.lock;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.ILock;
import com.hazelcast.util.ConcurrentReferenceHashMap;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A convenient class that allows locking by referencing the lock within in a
 * hazelcast based distributed cluster
 */
public class  HazelcastLock {
	/**
	 *  application logger
	 */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(HazelcastLock.class));

	/**
	 *  cluster service providing the hazelcast instance
	 */
	private static final IClusterService SERVICE = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

	/**
	 * a hazelcast based lock reference
	 */
	private final ILock lock;
	/**
	 * the given key name for the lock
	 */
	private final String key;
	/**
	 * internal flag - register unlock with transaction handling only once
	 */
	private boolean registerTxCallBack = false;

	/**
	 * lock cache, keyed by the lock key
	 */
	private static final ConcurrentReferenceHashMap<String, HazelcastLock> CACHE = new ConcurrentReferenceHashMap<>();


	/**
	 * @param key
	 *            the key for the distributed lock
	 */
	protected HazelcastLock(final String key) {
		this.key = key;
		this.lock = SERVICE.getInstance().getLock(key);
	}

	/**
	 * @param titleKey
	 *            a title key reference
	 * @return a threadsafe lock for that title that would be applicable in a
	 *         distributed environment
	 */
	public static HazelcastLock getUpdateTitleLock(final Object titleKey) {
		return getLock("update_title", titleKey);
	}

	/**
	 * @param titleId
	 *            the offer title id
	 * @param siteId
	 *            the site the offer is targeted to
	 * @return the distributed lock held while an offer is being targeted to a site
	 */
	public static HazelcastLock getTargetOfferLock(final Object titleId, final int siteId) {
		return getLock("target_offer", titleId + "_" + siteId);
	}

	/**
	 * @param prefix
	 *            a prefix for the lock key
	 * @param key
	 *            a unique key
	 * @return a hazelcast based distributed lock
	 */
	private static HazelcastLock getLock(final String prefix, final Object key) {
		Objects.requireNonNull(key);
		// For titleKey 42 this gives "update_title_42".
		final String lockKey = prefix + "_" + key;
		// The same key returns the same cached instance, so callers in this JVM share one
		// registerTxCallBack flag for that key.
		return CACHE.computeIfAbsent(lockKey, HazelcastLock::new);
	}

	/**
	 * acquires the distributed lock, please mind that you may lock, unlock
	 * then lock again with some weak references so keep the same reference to
	 * unlock only once
	 */
	public void lock() {
		try {
			// currently waiting 5 min to lock it and allow the lock for up to
			// 15 minutes tasks
			if (!this.lock.tryLock(5, TimeUnit.MINUTES, 900L, TimeUnit.SECONDS)) {
				throw new IllegalStateException("could not get the lock " + this.lock.getName());
			}
			// Clearing the flag after each acquisition lets unlockAfterTx register callbacks again
			// for this new hold.
			reset();
		} catch (final InterruptedException e) {
			logger.error("interrupted when trying to lock " + this.lock.getName());
			// Restores the interrupt flag; the method then fails without holding the lock.
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted when trying to lock " + this.lock.getName(), e);
		}
	}

	/**
	 * @return true when any thread of the cluster holds the lock
	 */
	public boolean isLocked() {
		return this.lock.isLocked();
	}

	/**
	 * @return true when the current thread holds the lock
	 */
	public boolean isLockedByCurrentThread() {
		return this.lock.isLockedByCurrentThread();
	}

	/**
	 * acquires the lock only if it is free at the time of the call
	 *
	 * @return true when the lock was acquired
	 */
	public boolean tryLock() {
		final boolean locked = this.lock.tryLock();
		if (locked) {
			reset();
		}
		return locked;
	}

	/**
	 * releases the lock, whichever thread or member took it (the work order event that ends the
	 * locked work comes on another thread)
	 */
	public void unlock() {
		unlockInternal();
	}

	/**
	 * force unlock (use wisely use unlockAfterTx if in a tx)
	 */
	private void unlockInternal() {
		// forceUnlock releases the lock whatever thread or member holds it, so transaction
		// callbacks can unlock it.
		this.lock.forceUnlock();
		logger.info(String.format("hazelcast key %s unlocked", this.key));
	}

	/**
	 * reset flag
	 */
	private void reset() {
		this.registerTxCallBack = false;
	}

	/**
	 * registers an unlock on commit or rollback of the current transaction,
	 * only once per lock acquisition
	 */
	public synchronized void unlockAfterTx() {
		if (!this.registerTxCallBack) {
			// Registering both commit and rollback callbacks releases the lock however the
			// transaction ends.
			TransactionalRegister.getInstance().registerCommitCallback(t -> unlockInternal());
			TransactionalRegister.getInstance().registerRollbackCallback(t -> unlockInternal());
			logger.info(String.format("hazelcast register unlock callback for key %s", key));
			this.registerTxCallBack = true;
		}
	}

}
