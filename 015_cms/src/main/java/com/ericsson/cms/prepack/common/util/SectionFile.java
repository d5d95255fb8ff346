/*
 * Holds the sections of a parsed section file as a concurrent map from each section name to its
 * lines.
 */
package com.ericsson.cms.prepack.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SectionFile {
	
	ConcurrentMap<String, List<String>> sections 
		= new ConcurrentHashMap<String, List<String>>();
	
	public List<String> getSectionByName(String sectionName) {
		if(sections.containsKey(sectionName))
			return sections.get(sectionName);
		return Collections.emptyList();
	}	
	public List<String> getSectionNames() {
		return new ArrayList<String>(sections.keySet());
	}	
	public void addSection(String name, List<String> value) {
		// putIfAbsent keeps the first list for a repeated name; unknown names read back as an
		// empty list.
		sections.putIfAbsent(name, value);
	}
}
