/*
 * Collapses the numbered group columns in program rows into one entry per group. mergeGroupValues
 * first builds the set of member columns and a lookup from column to group, taking sizes from
 * BuilderEtvListTags.getFieldGroupSize(). It then rewrites each row through mergeProgramFields.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class EtvDbFieldGroupHelper {

	private Set<String> getGroupFields(List<String> fieldGroups){
		Set<String> groupFields = new HashSet<>();
		for(String field : fieldGroups){
			groupFields.addAll(EtvDbFieldGroup.getGroupFieldNames(field, BuilderEtvListTags.getFieldGroupSize()));
		}
		return groupFields;
	}
	
	private Map<String,String> getFieldsAndGroupNameMap(List<String> groups){
		Map<String,String> fieldsToGroupNameMap = new HashMap<>();
		for(String group : groups){
			List<String> fields = EtvDbFieldGroup.getGroupFieldNames(group, BuilderEtvListTags.getFieldGroupSize());
			for(String field : fields){
				fieldsToGroupNameMap.put(field, group);
			}
		}
		return fieldsToGroupNameMap;
	}
	
	public List<Map<String, String>> mergeGroupValues(List<Map<String, String>> programs,List<String> mergeGroupEtvFields) throws Exception{
		List<Map<String, String>> mergedPrograms = new ArrayList<>();
		Set<String> groupFields = getGroupFields(mergeGroupEtvFields);
		Map<String,String> fieldToGroupNameMap = getFieldsAndGroupNameMap(mergeGroupEtvFields);
		for (Map<String, String> programMap : programs) {
			mergedPrograms.add(mergeProgramFields(programMap,groupFields,fieldToGroupNameMap));
		}
		return mergedPrograms;
	}
	
	/**
	 * Entries that belong to no group are copied unchanged. Member values are collected per group
	 * and written as a JSON array under the group name, and the member columns themselves are not
	 * copied. For example, TITLE=X, GENRE_DESC1=News and an empty GENRE_DESC2 yield TITLE=X plus
	 * GENRE_DESC holding a JSON array with News.
	 */
	public Map<String, String> mergeProgramFields(Map<String, String> programMap, Set<String> mergeFieldKeys,Map<String,String> fieldsToGroupFieldsMap) throws Exception {
		Map<String, String> mergeProgramMap = new HashMap<>();
		Map<String,List<String>> groupValuesMap = new HashMap<>();
		for(Map.Entry<String,String> program : programMap.entrySet()){
			if(mergeFieldKeys.contains(program.getKey())){
				setGroupFieldValue(groupValuesMap,getMergeGroupField(fieldsToGroupFieldsMap,program.getKey()),program.getValue());
			}else{
				mergeProgramMap.put(program.getKey(), program.getValue());
			}
		}
		
		for(Map.Entry<String,List<String>> group : groupValuesMap.entrySet()){
			// A group whose values were all null or empty gets no entry at all.
			if(!CollectionUtils.isEmpty(group.getValue())){
				mergeProgramMap.put(group.getKey(), JsonUtil.writeValue(group.getValue()));
			}
		}
		return mergeProgramMap;
	}
	
	private String getMergeGroupField(Map<String,String> fieldToGroupNameMap,String field){
		return fieldToGroupNameMap.get(field);
	}

	private void setGroupFieldValue(Map<String, List<String>> groupValuesMap, String groupName, String value) {
		// Null and empty values are skipped, and the order within the list follows the iteration
		// order of programMap.
		if (StringUtils.isEmpty(value)) {
			return;
		}

		// Creates the group's list on its first non-empty value.
		if (CollectionUtils.isEmpty(groupValuesMap.get(groupName))) {
			groupValuesMap.put(groupName, new ArrayList<String>());
		}
		groupValuesMap.get(groupName).add(value);
	}
}
