/*
 * Defines four column groups, each a fixed number of numbered DB columns sharing one prefix, and
 * expands a group name into those column names. Each call builds new collections, so callers may
 * change them freely.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EtvDbFieldGroup {

	private EtvDbFieldGroup() {
		
	}

	public static final String REDUCED_TITLE = "REDUCED_TITLE";
	public static final String GENRE_DESC = "GENRE_DESC";
	public static final String REDUCED_DESCRIPTION = "REDUCED_DESCRIPTION";
	public static final String ADVISORY_DESC = "ADVISORY_DESC";

	/**
	 * Column counts per group: REDUCED_TITLE has columns 1 to 4, GENRE_DESC has 1 to 6.
	 */
	public static final int REDUCED_TITLE_SIZE = 4;
	public static final int REDUCED_DESCRIPTION_SIZE = 4;
	public static final int GENRE_DESC_SIZE = 6;
	public static final int ADVISORY_DESC_SIZE = 6;
		
	public static Set<String> getAllGroup(){
		Set<String> fieldsSet = new HashSet<>();
		fieldsSet.add(REDUCED_TITLE);
		fieldsSet.add(GENRE_DESC);
		fieldsSet.add(REDUCED_DESCRIPTION);
		fieldsSet.add(ADVISORY_DESC);
		return fieldsSet;
	}
	
	public static Map<String,Integer> getAllGroupsWitSize(){
		Map<String,Integer> fieldsGroups = new HashMap<>();
		fieldsGroups.put(REDUCED_TITLE,REDUCED_TITLE_SIZE);
		fieldsGroups.put(GENRE_DESC,GENRE_DESC_SIZE);
		fieldsGroups.put(REDUCED_DESCRIPTION,REDUCED_DESCRIPTION_SIZE);
		fieldsGroups.put(ADVISORY_DESC,ADVISORY_DESC_SIZE);
		return fieldsGroups;
	}
	
	/**
	 * Appends 1 through the group's size to its name, so ADVISORY_DESC with size 6 gives
	 * ADVISORY_DESC1 to ADVISORY_DESC6. A name absent from fieldsGroups gives an empty list.
	 */
	public static List<String> getGroupFieldNames(String groupName, Map<String, Integer> fieldsGroups){
		List<String> fieldsSet = new ArrayList<>();
		if(null == fieldsGroups.get(groupName)){
			return fieldsSet;
		}
		for(int index = 1; index <= fieldsGroups.get(groupName); index++){
			fieldsSet.add(groupName + index);
		}
		return fieldsSet;
	}
	
	/**
	 * Uses the sizes built into this class.
	 */
	public static List<String> getGroupFieldNames(String groupName){
		Map<String, Integer> fieldsGroups = getAllGroupsWitSize();
		return getGroupFieldNames(groupName, fieldsGroups);
	}
}
