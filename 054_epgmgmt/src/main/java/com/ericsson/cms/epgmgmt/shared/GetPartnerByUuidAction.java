package com.ericsson.cms.epgmgmt.shared;

/**
 * this class is for get ingestion and export partner by uuid
 * 
 */
public class GetPartnerByUuidAction implements Action<PartnerResult>
{
	/**
	 * Kept as a String and stored unchanged. It is null if never set.
	 */
	private String uuid;
	
	public GetPartnerByUuidAction() {}
	
	public GetPartnerByUuidAction(String uuid)
	{
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public GetPartnerByUuidAction setUuid(String uuid) {
		this.uuid = uuid;
		return this;
	}
	
	
}
