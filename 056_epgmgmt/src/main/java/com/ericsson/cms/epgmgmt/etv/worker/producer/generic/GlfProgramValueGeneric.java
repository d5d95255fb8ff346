/*
 * Turns program values into GenericType records with the asset "pv", for one pair or a whole list.
 * The name is the program value id, and the value is the element's value.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.glf.entity.GlfProgramValue;

import java.util.ArrayList;
import java.util.List;

public class GlfProgramValueGeneric {
	
	public static final String ASSET = "pv";

	public GenericType createProgramValueGenericType(final String name, final String value) {
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(name);
		generic.setValue(value);

		return generic;
	}

	public List<GenericType> createProgramValueGenericTypes(List<GlfProgramValue> programValues) {
		List<GenericType> programValueGenericTypes = new ArrayList<GenericType>();

		// Keeps list order and duplicates. A null list or a null element throws
		// NullPointerException.
		for (GlfProgramValue pv : programValues) {
			GenericType generic = new GenericType();
			generic.setAsset(ASSET);
			generic.setName(pv.getProgramValueId());
			generic.setValue(pv.getValue());
			programValueGenericTypes.add(generic);
		}

		return programValueGenericTypes;

	}

}
