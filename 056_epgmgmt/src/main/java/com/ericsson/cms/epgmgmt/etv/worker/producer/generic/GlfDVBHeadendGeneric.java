/*
 * Builds the single GenericType record for a DVB headend, as a new object on each call: asset
 * "GlfDVBHeadend", name "primaryLanguage" and the caller's value.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;

public class GlfDVBHeadendGeneric {
	
	public static final String ASSET = "GlfDVBHeadend";
	
	public static final String PRIMARY_LANGUAGE = "primaryLanguage";
	
	public GenericType createPrimaryLanguageGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(PRIMARY_LANGUAGE);
		generic.setValue(value);
		
		return generic;
	}

}
