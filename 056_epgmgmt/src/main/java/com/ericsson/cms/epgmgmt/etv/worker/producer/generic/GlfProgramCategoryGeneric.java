/*
 * Turns program categories into GenericType records with the asset "c", from either a single name
 * or each element of a list. The name carries the category id, and no value is set.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.glf.entity.GlfProgramCategory;

import java.util.ArrayList;
import java.util.List;

public class GlfProgramCategoryGeneric {
	
	public static final String ASSET = "c";
	
	public GenericType createProgramCategoryGenericType(final String name){
		GenericType generic = new GenericType();
		generic.setAsset(ASSET);
		generic.setName(name);
		
		return generic;
	}
	
	public List<GenericType> createProgramCategoryGenericTypes(List<GlfProgramCategory> programCategories){
		List<GenericType> programCategoryGenericTypes = new ArrayList<GenericType>();
		
		// Makes one record per element, in list order, and keeps duplicates. An empty list gives
		// an empty result; a null list or a null element throws NullPointerException.
		for(GlfProgramCategory pc : programCategories){
			GenericType generic = new GenericType();
			generic.setAsset(ASSET);
			generic.setName(pc.getProgramCategoryId());
			programCategoryGenericTypes.add(generic);
		}
		
		return programCategoryGenericTypes;
		
	}

}
