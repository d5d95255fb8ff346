/*
 * Builds GenericType records for an analog channel lineup. Each of the three methods creates a new
 * object, sets the asset "GlfAnalogChannelLineup", a fixed attribute name and the caller's value,
 * and returns it without keeping any state.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;

public class GlfAnalogChannelLineupGeneric {

	public static final String ASSET = "GlfAnalogChannelLineup";

	/**
	 * CARRIERFREQUENCY and CHANNELPRESET hold the same strings as in the ATSC lineup class, so
	 * only the asset label tells those records apart.
	 */
	public static final String ANALOGTUNERPOSITION = "analogTunerPosition";
	public static final String CARRIERFREQUENCY = "carrierFrequency";
	public static final String CHANNELPRESET = "channelPreset";
	
	public GenericType createAnalogTunerPositionGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(ANALOGTUNERPOSITION);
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
}
