/*
 * Pairs a partner id with the raw bytes of its thumbnail image; the partner id is its only key.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The thumbnail image of a partner.
 */
public class PartnerThumbnail implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long partnerId;
	private byte[] thumbnail;

	public PartnerThumbnail() {
	}

	public PartnerThumbnail(Long partnerId, byte[] thumbnail) {
		this.partnerId = partnerId;
		this.thumbnail = thumbnail;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(Long partnerId) {
		this.partnerId = partnerId;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	/**
	 * Stores the array reference itself, so later changes to the caller's array show through here.
	 */
	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

}
