package com.ericsson.scac.cms.edgeware.model;

/**
 * One clip of the playlist: the package asset it plays (its tag), from an offset for a length.
 */
public class PlaylistClip {

	private float offset;
	private float length;
	private String tag;

	public float getOffset() {
		return offset;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
