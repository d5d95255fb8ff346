/*
 * Builds GenericType records for a channel. Each record is tagged with the asset "GlfChannel" and
 * one of four fixed attribute names, and holds the caller's value. Every call returns a new
 * object, and the class keeps no state between calls.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;

public class GlfChannelGeneric {
	
	public static final String ASSET = "GlfChannel";
	
	/**
	 * These strings are written as the record name. The same "primaryLanguage" string also appears
	 * in the DVB headend class, where its records carry a different asset label.
	 */
	public static final String PRIMARY_LANGUAGE = "primaryLanguage";
	public static final String SHORT_NAME = "shortName";
	public static final String URL = "url";
	public static final String BROADCAST = "broadcast";
	public static final String DISPLAYLANG = "display-name_lang";
	public static final String CATEGORYLANG = "category_lang";
	
	public GenericType createPrimaryLanguageGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(PRIMARY_LANGUAGE);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createShortNameGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(SHORT_NAME);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createUrlGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(URL);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createBroadcastGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(BROADCAST);
		generic.setValue(value);
		
		return generic;
	}

}
