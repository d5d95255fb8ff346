/*
 * Asks for the headends of one provider, answered by HeadendsResult. The provider id is held as a
 * String rather than a number.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetHeadendsByProviderIdAction  implements Action<HeadendsResult> {
	private String providerId;
	
	public GetHeadendsByProviderIdAction(){}
	public GetHeadendsByProviderIdAction(String providerId){
		this.providerId = providerId;
	}
	public GetHeadendsByProviderIdAction setProviderId(String providerId){
		this.providerId = providerId;
		return this;
	}
	public String getProviderId() {
		return providerId;
	}
	
	

}
