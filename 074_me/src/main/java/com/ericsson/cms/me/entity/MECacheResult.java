package com.ericsson.cms.me.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * The persistent class for the ME_CACHE_RESULT database table: one match a provider plug-in found
 * for the title of a request under a profile, with its conflict-resolution status. The other
 * metadata (the enhanced field values) is kept as text, Base64 of the serialized map.
 */
@Entity
@Table(name="ME_CACHE_RESULT")
public class MECacheResult implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name="ME_CACHE_RESULT_ID_GENERATOR", sequenceName="ME_CACHE_RESULT_SEQ")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ME_CACHE_RESULT_ID_GENERATOR")
	private Long id;

	@Column(name="REMOTE_ID")
	private String remoteId;

	@Column(name="TITLE", length=4000)
	private String title;

	@Column(name="RELEASE_YEAR")
	private Integer year;

	@Column(name="TYPE")
	private String type;

	@Column(name="RANKING")
	private Integer ranking;

	@Column(name="POSTER_THUMBNAIL", length=4000)
	private String posterThumbnail;

	@Column(name="ACTORS", length=4000)
	private String cast;

	@Column(name="STATUS")
	private String status;

	@Type(type="text")
	@Column(name="OTHER_METADATA")
	private String otherMetadata;

	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name="PROFILE_ID")
	private MESubsProfile meSubsProfile;

	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name="REQUEST_ID")
	private MERequest meRequest;

	public MECacheResult() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRemoteId() {
		return this.remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getYear() {
		return this.year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getRanking() {
		return this.ranking;
	}

	public void setRanking(Integer ranking) {
		this.ranking = ranking;
	}

	public String getPosterThumbnail() {
		return this.posterThumbnail;
	}

	public void setPosterThumbnail(String posterThumbnail) {
		this.posterThumbnail = posterThumbnail;
	}

	public String getCast() {
		return this.cast;
	}

	public void setCast(String cast) {
		this.cast = cast;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOtherMetadata() {
		return this.otherMetadata;
	}

	public void setOtherMetadata(String otherMetadata) {
		this.otherMetadata = otherMetadata;
	}

	public MESubsProfile getMeSubsProfile() {
		return this.meSubsProfile;
	}

	public void setMeSubsProfile(MESubsProfile meSubsProfile) {
		this.meSubsProfile = meSubsProfile;
	}

	public MERequest getMeRequest() {
		return this.meRequest;
	}

	public void setMeRequest(MERequest meRequest) {
		this.meRequest = meRequest;
	}

	/**
	 * The request and profile are printed by id only.
	 */
	@Override
	public String toString() {
		return "MECacheResult [id=" + id + ", remoteId=" + remoteId + ", title=" + title + ", year=" + year
				+ ", ranking=" + ranking + ", status=" + status + ", profile="
				+ (meSubsProfile == null ? null : meSubsProfile.getId()) + ", request="
				+ (meRequest == null ? null : meRequest.getId()) + "]";
	}

	/**
	 * Leaves out the request, whose hash covers its results, and the status, which changes while
	 * the result sits in the request's set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (remoteId == null ? 0 : remoteId.hashCode());
		result = prime * result + (title == null ? 0 : title.hashCode());
		result = prime * result + (year == null ? 0 : year.hashCode());
		result = prime * result + (meSubsProfile == null || meSubsProfile.getId() == null ? 0
				: meSubsProfile.getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MECacheResult))
			return false;
		MECacheResult other = (MECacheResult) obj;
		Long profileId = meSubsProfile == null ? null : meSubsProfile.getId();
		Long otherProfileId = other.meSubsProfile == null ? null : other.meSubsProfile.getId();
		return eq(id, other.id) && eq(remoteId, other.remoteId) && eq(title, other.title) && eq(year, other.year)
				&& eq(profileId, otherProfileId);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
