/*
 * Process-wide singleton that keeps one TransferState per transfer ID in a concurrent map,
 * recording the last progress percent, a failure flag and a done flag. getTransferState creates or
 * returns the shared state atomically through putIfAbsent, so concurrent callers for one ID get
 * the same object; removeTransferState drops it. The update methods write the state's fields
 * directly without locking. TransferState offers a fair ReentrantLock through lock and unlock for
 * guarding such updates, and each lock must be paired with an unlock.
 */
package com.ericsson.cms.devices.solrafen.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

public class NotifierCache {
	
	private ConcurrentMap<String, TransferState> taskUpdateMap;
	private static NotifierCache m_instance = new NotifierCache();
	
	public static class TransferState {
		
		private String percent;	
		private boolean failure;
		private String transferId;
		private ReentrantLock lock;
		private boolean transferDone;
		

		protected TransferState(String id, String percent, boolean failure) {
			super();
			this.transferId = id;
			this.percent = percent;
			this.failure = failure;
			// A fair lock grants waiting threads access in roughly arrival order.
			lock = new ReentrantLock(true);
			this.transferDone = false;
		}		

		public String getPercent() {
			return percent;
		}		
		public boolean isFailure() {
			return failure;
		}
		public String getTransferId() {
			return transferId;
		}
		
		public void lock() {
			lock.lock();
		}
		
		public void unlock() {
			lock.unlock();
		}
		public void setTransferDone() {
			transferDone = true;
		}
		
		public boolean isTransferDone() {
			return transferDone;
		}
	}
	
	private NotifierCache() {
		taskUpdateMap = new ConcurrentHashMap<String, NotifierCache.TransferState>();
	}

	public static NotifierCache getInstance() {			
		return m_instance;
	}		

	public void addTaskUpdate(TransferState state, String percent) {
		if(percent == null){
			percent = "";
		}			
		// A null percent is stored as "", so the equals call in isDuplicateTaskUpdate never runs
		// on a null percent.
		state.percent = percent;
	}
	
	public boolean isDuplicateTaskUpdate(TransferState state, String percent) {
		// For example, a stored "50" with an incoming "50" gives true, while an incoming null
		// gives false.
		return state.percent.equals(percent);		
	}
	
	public void addTaskFailure(TransferState state) {		
		// The percent is cleared on failure. So after "80" and then a failure, a later update of
		// "80" is not treated as a duplicate.
		state.failure = true;
		state.percent = "";
	}
	
	public boolean isDuplicateTaskFailure(TransferState state) {
		return state.isFailure();		
	}	
	
	public TransferState getTransferState(String transferId) {
		// A new state is built on every call and is thrown away when one already exists for the
		// ID.
		TransferState state = new TransferState(transferId, "", false);
		TransferState oldState = taskUpdateMap.putIfAbsent(transferId, state);
		if(oldState == null) {
			return state;
		}
		return oldState;
	}
	
	public void removeTransferState(String transferId) {
		// The null check is needed because ConcurrentHashMap.remove throws NullPointerException
		// for a null key.
		if(transferId == null) {
			return;
		}
		taskUpdateMap.remove(transferId);
	}
}
