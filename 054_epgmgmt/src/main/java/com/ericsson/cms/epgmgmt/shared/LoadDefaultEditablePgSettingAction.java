package com.ericsson.cms.epgmgmt.shared;

/**
 * Gwt-Dispatch action to load the @link{UiDefaultEditablePgSetting} from backend
 * 
 */
public class LoadDefaultEditablePgSettingAction implements Action<DefaultEditablePgSettingResult> {

	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public LoadDefaultEditablePgSettingAction(){}
	
}
