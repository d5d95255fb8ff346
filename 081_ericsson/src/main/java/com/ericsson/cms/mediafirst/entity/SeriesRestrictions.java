/*
 * Jackson holder for one list of geo policy external ids. Unknown JSON keys are skipped on read,
 * and the list is kept by reference rather than copied.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SeriesRestrictions {

	private List<String> geoPolicyExternalIds;

	public List<String> getGeoPolicyExternalIds() {
		return geoPolicyExternalIds;
	}

	public void setGeoPolicyExternalIds(List<String> geoPolicyExternalIds) {
		this.geoPolicyExternalIds = geoPolicyExternalIds;
	}

	public SeriesRestrictions() {
		super();
	}

	public SeriesRestrictions(List<String> geoPolicyExternalIds) {
		super();
		this.geoPolicyExternalIds = geoPolicyExternalIds;
	}

}
