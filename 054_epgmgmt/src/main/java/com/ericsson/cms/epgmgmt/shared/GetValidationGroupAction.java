package com.ericsson.cms.epgmgmt.shared;

public class GetValidationGroupAction implements Action<ValidationGroupResult> {

	/**
	 * Identifies a single group; 0 when left unset after the no-arg constructor.
	 */
	private long id;

	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public GetValidationGroupAction(){}

	/**
	 * @param id
	 */
	public GetValidationGroupAction(long id) {
		this.id = id;
	}

	public long getId() {
	    return id;
    }

	public GetValidationGroupAction setId(long id) {
	    this.id = id;
	    return this;
    }
}
