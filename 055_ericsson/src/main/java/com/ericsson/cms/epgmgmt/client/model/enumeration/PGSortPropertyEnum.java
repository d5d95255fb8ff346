/*
 * Lists the program guide sort properties; toString gives each display label, which
 * ProgramGuideFilterView.getSort matches case-insensitively to choose the constant.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum  PGSortPropertyEnum implements IsSerializable {
   callSign("Call Sign"),stationId("Channel Number"),affiliation("Affiliation");
	
	private String text;
	
	private PGSortPropertyEnum(String text){
		this.text = text;
	}
	public String toString(){
		return text;
	}

}
