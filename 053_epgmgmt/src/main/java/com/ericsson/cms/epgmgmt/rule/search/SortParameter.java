/*
 * A parameter used only for ordering: it can carry a sorting order but has no predicate, so asking
 * for one throws.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public class SortParameter extends SearchParameterBase {

	public SortParameter(String fieldName) {
		super(fieldName);
	}
	
	public SortParameter (String fieldName,SortingOrder sortOrder){
		super(fieldName);
		this.sortingOrder = sortOrder;
	}
	@Override
	public String getPredicate(){
		throw new UnsupportedOperationException(
                "Attempt to get predicate from a SortParameter. Sorting Column Name: " + this.fieldName);
	}

}
