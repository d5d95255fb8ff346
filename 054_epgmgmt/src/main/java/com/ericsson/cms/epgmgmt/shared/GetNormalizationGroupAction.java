/*
 * Asks for one normalization group by numeric id, answered by NormalizationGroupResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetNormalizationGroupAction implements Action<NormalizationGroupResult>
{
	private long id;

	/**
	 * The id stays zero until setId is called.
	 */
	public GetNormalizationGroupAction() {}
	
	public GetNormalizationGroupAction(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public GetNormalizationGroupAction setId(long id) {
		this.id = id;
		return this;
	}
	
	
}
