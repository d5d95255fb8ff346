/*
 * Asks for the file name attributes of one format, answered by MapResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetProviderFileNameAttributesAction implements Action<MapResult>{

	private String formatName;
	
	public GetProviderFileNameAttributesAction(){}
	
	public GetProviderFileNameAttributesAction(String formatName)
	{
		this.formatName = formatName;
	}

	public String getFormatName() {
		return formatName;
	}

	/**
	 * Replaces the format name and returns this action for chaining.
	 */
	public GetProviderFileNameAttributesAction setFormatId(String formatName) {
		this.formatName = formatName;
		return this;
	}
}
