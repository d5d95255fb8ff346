/*
 * Builds one kind of GenericType record, on a new object per call: asset
 * "GlfAnalogSatelliteLineup", name "analogSatTunerPosition" and the caller's value.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;

public class GlfAnalogSatelliteGeneric {

	public static final String ASSET = "GlfAnalogSatelliteLineup";

	public static final String ANALOGSATTUNERPOSITION = "analogSatTunerPosition";
	
	public GenericType createAnalogSatelliteTunerPositionGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(ANALOGSATTUNERPOSITION);
		generic.setValue(value);
		
		return generic;
	}
}
