/*
 * Builds GenericType name/value records tagged with the asset label "GlfATSCLineup", with one
 * factory method per ATSC lineup attribute. Each method creates a new GenericType and sets three
 * things on it: the shared ASSET label, a fixed attribute name taken from the constants below, and
 * the caller's value string. It then returns the object. No state is kept between calls, so the
 * methods can be called in any order and each result is independent of the others.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;

public class GlfATSCLineupGeneric {
	
	/**
	 * Asset label written into every record this class builds; all seven factory methods share it.
	 */
	public static final String ASSET = "GlfATSCLineup";
	
	/**
	 * Attribute names used as the record name. They are public, so other code can match records by
	 * the same strings.
	 */
	public static final String TSID = "tsid";
	public static final String PHYSICALCHANNEL = "physicalChannel";
	public static final String MAJORCHANNEL = "majorChannel";
	public static final String MINORCHANNEL = "minorChannel";
	public static final String CARRIERFREQUENCY = "carrierFrequency";
	public static final String CHANNELPRESET = "channelPreset";
	public static final String SOURCEID = "sourceId";
	
	/**
	 * The value is stored as given: nothing here checks for a null or empty string.
	 */
	public GenericType createTsidGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(TSID);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createPhysicalChannelGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(PHYSICALCHANNEL);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createMajorChannelGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(MAJORCHANNEL);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createMinorChannelGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(MINORCHANNEL);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createCarrierFrequencyGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(CARRIERFREQUENCY);
		generic.setValue(value);
		
		return generic;
	}
	
	
	public GenericType createChannelPresetGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(CHANNELPRESET);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createSourceIdGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(SOURCEID);
		generic.setValue(value);
		
		return generic;
	}
	
}
