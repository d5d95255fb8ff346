/*
 * Serializable holder for a program guide that maps each station to its list of schedules, set and
 * read through one field.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;
import java.util.Map;

public class UiProgramGuide implements IsSerializable {
	
	private Map<UiStation, List<UiSchedule>> guide;
	
	public void setGuide(Map<UiStation, List<UiSchedule>> guide) {
		this.guide = guide;
	}
	
	public Map<UiStation, List<UiSchedule>> getGuide() {
		return this.guide;
	}

}
