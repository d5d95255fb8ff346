/*
 * Wraps a list of Clause objects so JAXB writes each entry as a repeated clause element.
 */
package com.ericsson.cms.epgmgmt.data;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class Clauses {
	@XmlElement
	public List<Clause> getClause() {
		return clause;
	}

	public void setClause(List<Clause> clause) {
		this.clause = clause;
	}

	
	
	private List<Clause> clause;

}
