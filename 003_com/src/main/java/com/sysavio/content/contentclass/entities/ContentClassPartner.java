/*
 * Links one content class to one partner and carries that partner's own metadata rules for it. The
 * ids are primitive longs that default to 0, and the other fields stay null until set.
 * ContentClassHibernateFactory fills only the ids and the metadata from a row. Instances compare
 * by identity, since equals is not overridden.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * A partner of a content class, with the partner's own metadata rules for it.
 */
public class ContentClassPartner implements Serializable {

	private static final long serialVersionUID = 1L;

	private long contentClassId;
	private long partnerId;
	private String contentClassName;
	private ContentClass.Type contentClassType;
	private String partnerName;
	private String providerId;
	private ContentClassMetadata metadata;

	public ContentClassPartner() {
	}

	/**
	 * A null id becomes 0 rather than failing on unboxing.
	 */
	public ContentClassPartner(Long contentClassId, Long partnerId) {
		this.contentClassId = (contentClassId != null) ? contentClassId : 0L;
		this.partnerId = (partnerId != null) ? partnerId : 0L;
	}

	public long getContentClassId() {
		return contentClassId;
	}

	public void setContentClassId(long contentClassId) {
		this.contentClassId = contentClassId;
	}

	public long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(long partnerId) {
		this.partnerId = partnerId;
	}

	public String getContentClassName() {
		return contentClassName;
	}

	public void setContentClassName(String contentClassName) {
		this.contentClassName = contentClassName;
	}

	public ContentClass.Type getContentClassType() {
		return contentClassType;
	}

	public void setContentClassType(ContentClass.Type contentClassType) {
		this.contentClassType = contentClassType;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public ContentClassMetadata getMetadata() {
		return metadata;
	}

	/**
	 * Stores the given object itself, so later changes to it show here;
	 * createContentClassPartnerEntity marshals whatever it holds at that moment.
	 */
	public void setMetadata(ContentClassMetadata metadata) {
		this.metadata = metadata;
	}
}
