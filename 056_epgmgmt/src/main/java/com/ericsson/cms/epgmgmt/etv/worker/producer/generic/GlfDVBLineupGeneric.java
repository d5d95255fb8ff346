/*
 * Builds GenericType records for a DVB lineup, with one method per attribute and each record
 * tagged with the asset "GlfDVBLineup". Unlike the other builders here, the methods are named
 * get..., yet each still creates a new object on every call rather than returning a stored one.
 * Each sets the shared asset, a fixed attribute name and the caller's value. The class holds no
 * state, so call order does not matter.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;

public class GlfDVBLineupGeneric {

	public static final String ASSET = "GlfDVBLineup";
	
	/**
	 * Record names are stored exactly as written and are case-sensitive, for example "oNID" with a
	 * lowercase leading o.
	 */
	public static final String TUNERPOSITION ="tunerPosition";
	public static final String SOURCEID = "sourceId"; 
	public static final String ONID = "oNID";
	public static final String POLARISATION = "polarisation";
	public static final String ORBITALPOSITION = "orbitalPosition";
	public static final String CARRIERFREQUENCY = "carrierFrequency";
	public static final String CHANNELPRESET = "channelPreset";
	public static final String FIELDM = "fieldM";
	public static final String FIELDR = "fieldR";
	
	/**
	 * The value is stored unchanged; a null or empty string is not rejected here.
	 */
	public GenericType getTunerPosition(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(TUNERPOSITION);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType getSourceId(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(SOURCEID);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType getONID(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(ONID);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType getPolarisation(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(POLARISATION);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType getOrbitalPosition(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(ORBITALPOSITION);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType getCarrierFrequency(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(CARRIERFREQUENCY);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType getChannelPreset(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(CHANNELPRESET);
		generic.setValue(value);
		
		return generic;
	}
	
	/**
	 * FIELDM and FIELDR records are built like the others; only the name string differs.
	 */
	public GenericType getFieldM(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(FIELDM);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType getFieldR(final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(FIELDR);
		generic.setValue(value);
		
		return generic;
	}
}
