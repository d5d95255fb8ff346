package com.ericsson.scac.cms.edgeware.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The playout events of the channel (the day one and the evening one).
 */
public class PlayoutEventList {

	private List<PlayoutEvent> playoutEvents = new ArrayList<PlayoutEvent>();

	public List<PlayoutEvent> getPlayoutEvents() {
		return playoutEvents;
	}

	public void setPlayoutEvents(List<PlayoutEvent> playoutEvents) {
		this.playoutEvents = playoutEvents;
	}

	public void addPlayoutEvent(PlayoutEvent item) {
		playoutEvents.add(item);
	}
}
