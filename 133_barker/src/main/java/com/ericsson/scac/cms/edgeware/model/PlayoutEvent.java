package com.ericsson.scac.cms.edgeware.model;

/**
 * One playout event: it starts at a time and, unless open-ended, stops at another.
 */
public class PlayoutEvent {

	private String start;
	private String stop;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getStop() {
		return stop;
	}

	public void setStop(String stop) {
		this.stop = stop;
	}
}
