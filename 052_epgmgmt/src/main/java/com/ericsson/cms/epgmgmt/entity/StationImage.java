/*
 * JPA entity for STATION_IMAGE whose whole identity is an embedded key of provider id, station id
 * and image id. It maps no other columns, so a row exists only to link an image to a station.
 * getImageId reads the image straight out of the key.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A STATION_IMAGE row links an image to a station of a provider; the ImageFiles queries select the
 * station's image files through it.
 */
@Entity
@Table(name = "STATION_IMAGE")
public class StationImage implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StationImageId id;

	public StationImageId getId() {
		return id;
	}

	public void setId(StationImageId id) {
		this.id = id;
	}

	/** The image of this row; needs the id to be set. */
	public String getImageId() {
		// Throws NullPointerException when the id has not been set, e.g. on a new StationImage().
		return id.getImageId();
	}

	/** Key: provider, station and image. */
	@Embeddable
	public static class StationImageId implements Serializable {

		/**
		 * A static nested class, so JPA can create it without an enclosing StationImage. It relies
		 * on the implicit no-argument constructor.
		 */
		private static final long serialVersionUID = 1L;

		@Column(name = "PROVIDER_ID")
		private Long providerId;

		@Column(name = "STATION_ID")
		private String stationId;

		@Column(name = "IMAGE_ID")
		private String imageId;

		public Long getProviderId() {
			return providerId;
		}

		public void setProviderId(Long providerId) {
			this.providerId = providerId;
		}

		public String getStationId() {
			return stationId;
		}

		public void setStationId(String stationId) {
			this.stationId = stationId;
		}

		public String getImageId() {
			return imageId;
		}

		public void setImageId(String imageId) {
			this.imageId = imageId;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof StationImageId)) {
				return false;
			}
			StationImageId other = (StationImageId) o;
			// Equality needs provider, station and image to all match, so the same image linked to
			// two stations gives two different keys.
			return new EqualsBuilder().append(providerId, other.providerId).append(stationId, other.stationId)
					.append(imageId, other.imageId).isEquals();
		}

		@Override
		public int hashCode() {
			// Uses the same three fields as equals. Changing a field after the key has been stored
			// in a hash map or set breaks lookup there.
			return new HashCodeBuilder().append(providerId).append(stationId).append(imageId).toHashCode();
		}
	}
}
