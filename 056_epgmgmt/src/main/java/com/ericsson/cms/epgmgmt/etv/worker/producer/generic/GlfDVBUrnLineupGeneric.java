/*
 * Builds GenericType records for a DVB URN lineup with the asset "GlfDVBUrnLineup" and three
 * attribute names. Each record is a new object holding the caller's value.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;

public class GlfDVBUrnLineupGeneric {
	
	/**
	 * Unlike the other builders in this package, the asset and name constants here are private, so
	 * outside code cannot refer to these strings through this class.
	 */
	private static final String ASSET = "GlfDVBUrnLineup";
	
	private static final String URN = "urn";
	private static final String ORBITALPOSITION = "orbitalPosition";
	private static final String ORBITALORIENTATION = "orbitalOrientation";
	
	public GenericType createUrnGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(URN);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createOrbitalPositionGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(ORBITALPOSITION);
		generic.setValue(value);
		
		return generic;
	}
	
	public GenericType createOrbitalOrientationGenericType(final String value){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(ORBITALORIENTATION);
		generic.setValue(value);
		
		return generic;
	}

}
