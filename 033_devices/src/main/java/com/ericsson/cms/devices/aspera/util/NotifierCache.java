/*
 * Keeps one shared, thread-safe map from transfer id to a mutable TransferState holding the last
 * recorded progress percent and a failure flag. Callers get a state with getTransferState and lock
 * on it. They ask the isDuplicate methods before sending a notification and call the add methods
 * after it, so a repeated percent or a repeated failure for one transfer is not sent twice.
 */
package com.ericsson.cms.devices.aspera.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class NotifierCache {
	
	private static NotifierCache m_instance = null;

	private NotifierCache(){ }

	private ConcurrentMap<String,TransferState> taskUpdateMap = new ConcurrentHashMap<String,TransferState>();
	
	public static class TransferState {
		String percent;
		boolean failure;
		String transferId;
		
		protected TransferState(String id, String percent, boolean failure) {
			this.transferId = id;
			this.percent = percent;
			this.failure = failure;
		}
		public String getPercent() {return  percent;}
		public boolean isFailure() {return failure;}
		public String getTransferId() { return transferId;}
	}


	/**
	 * Synchronized so that two concurrent first calls cannot create two instances, which would
	 * give each its own map.
	 */
	public static synchronized NotifierCache getInstance()
	{
		if(m_instance==null)
			m_instance = new NotifierCache();
		return m_instance;
	}
	
	public void addTaskUpdate(TransferState state, String percent) {
		if(percent == null) percent = "";
		state.percent = percent;
	}
	public boolean isDuplicateTaskUpdate(TransferState state, String percent) {
		// state.percent is never null here, because states start with "" and addTaskUpdate turns
		// null into "".
		return state.percent.equals(percent);
	}
	
	public void addTaskFailure(TransferState state) {
		// Clearing percent means a later progress report of any value, say "50", no longer matches
		// and is not treated as a duplicate.
		state.failure = true;
		state.percent = "";
	}
	public boolean isDuplicateTaskFailure(TransferState state) {
		// a failure was already recorded for this transfer
		return state.isFailure();
	}
	
	public TransferState getTransferState(String transferId) {

		// Put a new empty state; putIfAbsent returns the previous entry or NULL
		TransferState state = new TransferState(transferId, "",false);
		TransferState oldState = taskUpdateMap.putIfAbsent(transferId, state);
		if(oldState == null) return state;
		
		// return the existing instead to make sure we
		// synch on same object
		return oldState;
	}
	
}
