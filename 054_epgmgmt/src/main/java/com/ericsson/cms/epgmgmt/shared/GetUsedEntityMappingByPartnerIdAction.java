package com.ericsson.cms.epgmgmt.shared;

/**
 * Gwt-dispatch action for getting the entity mapping of the partner 
 */
public class GetUsedEntityMappingByPartnerIdAction implements Action<EntityMappingsResult> {
	
	/**
	 * Primitive long, so an unset id reads as 0 rather than null.
	 */
	private long partnerId;

	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
    public GetUsedEntityMappingByPartnerIdAction(){}
    
    public GetUsedEntityMappingByPartnerIdAction(long partnerId) {
    	this.partnerId = partnerId;
    }

    public long getPartnerId() {
        return partnerId;
    }

    /**
     * Returns this so the id can be chained after the no-arg constructor.
     */
    public GetUsedEntityMappingByPartnerIdAction setPartnerId(long partnerId) {
        this.partnerId = partnerId;
        return this;
    }
	
}
