package com.ericsson.cms.epgmgmt.shared;

public class HasEditablePgFieldsAction implements Action<BooleanResult> {
	
	/**
	 * Set only through the constructor; there is no setter.
	 */
	private long providerId;

	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
    public HasEditablePgFieldsAction(){}
	
	/**
	 * Constructor
	 * @param providerId
	 */
	public HasEditablePgFieldsAction(long providerId) {
		this.providerId = providerId;
	}

	public long getProviderId() {
	    return providerId;
    }
}
