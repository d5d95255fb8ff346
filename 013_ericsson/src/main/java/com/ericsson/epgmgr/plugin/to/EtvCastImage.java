/*
 * Holds one entry's sequence, role text and image list; media starts as an empty list, so getMedia
 * returns null only after setMedia(null).
 */
package com.ericsson.epgmgr.plugin.to;

import java.util.ArrayList;
import java.util.List;

/**
 * One cast or credit entry (sequence and role) with its images.
 */
public class EtvCastImage {

	private long seq;

	private String roleDesc;

	/**
	 * getMedia returns this live list, so callers can add images to it directly.
	 */
	private List<EtvMediaForShort> media = new ArrayList<EtvMediaForShort>();

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public String getRoleDesc() {
		return roleDesc;
	}

	public void setRoleDesc(String roleDesc) {
		this.roleDesc = roleDesc;
	}

	public List<EtvMediaForShort> getMedia() {
		return media;
	}

	public void setMedia(List<EtvMediaForShort> media) {
		this.media = media;
	}
}
