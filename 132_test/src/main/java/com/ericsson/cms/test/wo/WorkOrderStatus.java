package com.ericsson.cms.test.wo;

public enum WorkOrderStatus {
	/**
	 * The constructor arguments are the exact status strings the workflow system reports; matching
	 * is case-sensitive.
	 */
	SUCCESS("COMPLETED"),
	ERROR("ERROR");
	
	private String woStatusStr;
	private WorkOrderStatus(String woStatusStr) {
		this.woStatusStr = woStatusStr;
	}
	/**
	 * @return the workorder status string
	 */
	public String getWoStatusStr() {
		return woStatusStr;
	}
	
	/**
	 * Maps a workflow status string to its status, or null if it is neither completed nor error.
	 * 
	 * @param woStatusStr
	 * @return
	 */
	public static WorkOrderStatus translate(String woStatusStr) {
		if (woStatusStr == null) {
			throw new IllegalArgumentException("Workorder Status String is null");
		}
		// Whitespace around the string is trimmed, so " COMPLETED " still maps to SUCCESS.
		woStatusStr = woStatusStr.trim();
		if (woStatusStr.isEmpty()) {
			throw new IllegalArgumentException("Workorder Status String is empty");
		}
		if (woStatusStr.equals(SUCCESS.getWoStatusStr())) {
			return SUCCESS;
		} else if (woStatusStr.equals(ERROR.getWoStatusStr())) {
			return ERROR;
		}
		// null means the workorder is still running, not an error, and WOTester keeps polling.
		return null;
	}
}
