/*
 * Reads identifier mappings from a section file. Each line in a section named by a spec alias
 * holds a spec xpath and a TTV xpath, separated by a comma, and the two getters take column 0 or
 * column 1 and trim it.
 */
package com.ericsson.cms.devices.content.util;

import com.ericsson.cms.prepack.common.util.SectionFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecIdentifierSectionFile extends SectionFile {
	private static final int SPEC_XPATH = 0;
	private static final int TTV_XPATH = 1;
	
	public List<String> getSpecXpaths(String specAlias) {
		return getXpaths(specAlias, SPEC_XPATH);
	}
	
	public List<String> getTtvXpaths(String specAlias) {
		return getXpaths(specAlias, TTV_XPATH);
	}
	
	private List<String> getXpaths(String specAlias, int xpath) {
		List<String> identifiers =  getSectionByName(specAlias);
		if (identifiers.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<String> specXpathList = new ArrayList<String>();
		for (String identifierMapping : identifiers) {
			// For the line " /a/b , /c/d " this gives "/a/b" at index 0 and "/c/d" at index 1; a
			// line with no comma makes index 1 throw ArrayIndexOutOfBoundsException.
			specXpathList.add(identifierMapping.split(",")[xpath].trim());
		}
		return specXpathList;
	} 
}
