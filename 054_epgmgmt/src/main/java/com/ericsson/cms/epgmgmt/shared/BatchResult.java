/*
 * Result wrapper for the outcome of one request, holding a success flag, the Result produced and
 * any DispatchException raised.
 */
package com.ericsson.cms.epgmgmt.shared;

public class BatchResult implements Result {

	private boolean isSucceed;

	private Result result;

	private DispatchException exception;

	/**
	 * No-argument constructor for GWT RPC; the flag starts false and both references null.
	 */
	public BatchResult() {
	}

	public BatchResult(boolean isSucceed, Result result, DispatchException exception) {
		this.isSucceed = isSucceed;
		this.result = result;
		this.exception = exception;
	}

	public boolean isSucceed() {
		return isSucceed;
	}

	/**
	 * Setters return this, so a result can be built in one chained expression.
	 */
	public BatchResult setSucceed(boolean isSucceed) {
		this.isSucceed = isSucceed;
		return this;
	}

	public Result getResult() {
		return result;
	}

	public BatchResult setResult(Result result) {
		this.result = result;
		return this;
	}

	public DispatchException getException() {
		return exception;
	}

	public BatchResult setException(DispatchException exception) {
		this.exception = exception;
		return this;
	}

}
