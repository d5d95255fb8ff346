/*
 * Lists the content classes one partner may use, as two maps keyed by content class id: one maps
 * the id to the name and the other to the type id. addContentClass writes to both maps, so they
 * hold the same keys in the same order.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content classes of one partner: id to name, and id to content class type id.
 */
public class ContentClassPartnerList implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long partnerId;
	private String partnerName;
	private final Map<Long, String> contentClasses = new LinkedHashMap<Long, String>();
	private final Map<Long, Integer> contentClassTypes = new LinkedHashMap<Long, Integer>();

	public ContentClassPartnerList(Long partnerId) {
		this.partnerId = partnerId;
	}

	public Long getPartnerId() {
		return partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	/**
	 * Adding an id again replaces both values but keeps its first position. A type id of 2 stands
	 * for Category, following the ContentClass.Type ordinals.
	 */
	public void addContentClass(Long contentClassId, String contentClassName, Integer contentClassTypeId) {
		contentClasses.put(contentClassId, contentClassName);
		contentClassTypes.put(contentClassId, contentClassTypeId);
	}

	public Map<Long, String> getContentClasses() {
		return contentClasses;
	}

	public Map<Long, Integer> getContentClassTypes() {
		return contentClassTypes;
	}
}
