/*
 * Maps one row of CM_MEDIA: a sequence-generated id, the media type text, and the
 * distribution-management rows that use this media.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A media type of the distribution list.
 */
@Entity
@Table(name = "CM_MEDIA")
public class Media implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idMedia;
	private String mediaType;
	/**
	 * Starts empty, so a new instance returns an empty set from its getter, not null.
	 */
	private Set<DistributionManagement> distributionManagements = new HashSet<DistributionManagement>(0);

	public Media() {
	}

	public Media(Long idMedia) {
		this.idMedia = idMedia;
	}

	public Media(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * One CM_MEDIA_SEQ value per new row.
	 */
	@Id
	@Column(name = "ID_MEDIA", unique = true, nullable = false)
	@SequenceGenerator(name = "Media_GEN", sequenceName = "CM_MEDIA_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Media_GEN")
	public Long getIdMedia() {
		return idMedia;
	}

	public void setIdMedia(Long idMedia) {
		this.idMedia = idMedia;
	}

	@Column(name = "MEDIA_TYPE")
	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Inverse side: the media property of DistributionManagement owns the foreign key, so editing
	 * this set alone stores nothing; set the media on each DistributionManagement instead.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "media")
	public Set<DistributionManagement> getDistributionManagements() {
		return distributionManagements;
	}

	public void setDistributionManagements(Set<DistributionManagement> distributionManagements) {
		this.distributionManagements = distributionManagements;
	}
}
