/*
 * Composite embeddable key made of image file id, provider id and entity type. equals and hashCode
 * both use all three fields in the same order through the commons-lang builders, so keys with
 * equal values match in hash maps and in the persistence context. Two null fields count as equal.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Key of an IMAGE_FILES row: the image file id within a provider and entity type.
 */
@Embeddable
public class ImageFilesPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "IMAGE_FILE_ID")
	private String imageFileId;

	@Column(name = "PROVIDER_ID")
	private Long providerId;

	@Column(name = "ENTITY_TYPE")
	private String entityType;

	public String getImageFileId() {
		return imageFileId;
	}

	public void setImageFileId(String imageFileId) {
		this.imageFileId = imageFileId;
	}

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	@Override
	public boolean equals(Object o) {
		// A null argument fails instanceof, so equals(null) is false.
		if (!(o instanceof ImageFilesPK)) {
			return false;
		}
		ImageFilesPK other = (ImageFilesPK) o;
		return new EqualsBuilder().append(imageFileId, other.imageFileId).append(providerId, other.providerId)
				.append(entityType, other.entityType).isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal keys always have equal hashes. Changing a field
		// through a setter after the key has been put into a hash set or map makes it impossible
		// to find there.
		return new HashCodeBuilder().append(imageFileId).append(providerId).append(entityType).toHashCode();
	}
}
