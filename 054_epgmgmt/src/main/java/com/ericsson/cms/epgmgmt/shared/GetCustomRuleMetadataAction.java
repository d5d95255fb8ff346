/*
 * Requests custom rule data as a list result, qualified by two flags that are fixed at
 * construction because there are no setters.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetCustomRuleMetadataAction implements Action<ListResult<UiCustomRuleData>> {

	private boolean isForIngest;
	private boolean isValidation;
	
	/**
	 * Both flags stay false.
	 */
	public GetCustomRuleMetadataAction(){}
	
	public GetCustomRuleMetadataAction(boolean isForIngest, boolean isValidation){
		this.isForIngest = isForIngest;
		this.isValidation = isValidation;
	}

	public boolean isForIngest() {
		return isForIngest;
	}

	public boolean isValidation() {
		return isValidation;
	}
}
