/*
 * Turns program flags into GenericType records with the asset "pf", for one name or a whole list.
 * The flag id goes in the name, and the value is left unset.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.glf.entity.GlfProgramFlag;

import java.util.ArrayList;
import java.util.List;

public class GlfProgramFlagGeneric {
	
	public static final String ASSET = "pf";
	
	public GenericType createProgramFlagGenericType(final String name){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(name);
		
		return generic;
	}
	
	public List<GenericType> createProgramFlagGenericTypes(List<GlfProgramFlag> programFlags){
		List<GenericType> programFlagGenericTypes = new ArrayList<GenericType>();
		
		// Makes one record per flag, in list order. An empty list returns an empty list; a null
		// list or a null element throws NullPointerException.
		for(GlfProgramFlag pf : programFlags){
			GenericType generic = new GenericType();
			generic.setAsset(ASSET);
			generic.setName(pf.getProgramFlagId());
			programFlagGenericTypes.add(generic);
		}
		
		return programFlagGenericTypes;
		
	}

}
