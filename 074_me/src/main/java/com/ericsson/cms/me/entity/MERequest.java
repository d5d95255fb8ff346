package com.ericsson.cms.me.entity;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * The persistent class for the ME_REQUEST database table: an enhancement request of a work order
 * (its request key), the title it was made for (Base64 of the serialized title) and the cache
 * results the plug-ins found.
 */
@Entity
@Table(name="ME_REQUEST")
public class MERequest implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@SequenceGenerator(name="ME_REQUEST_ID_GENERATOR", sequenceName="ME_REQUEST_SEQ")
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="ME_REQUEST_ID_GENERATOR")
	private Long id;

	@Column(name="REQUEST_KEY", unique=true)
	private String requestKey;

	@Type(type="text")
	@Column(name="TITLE")
	private String title;

	@OneToMany(mappedBy="meRequest", fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<MECacheResult> meCacheResults;

	public MERequest() {
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRequestKey() {
		return this.requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Set<MECacheResult> getMeCacheResults() {
		return this.meCacheResults;
	}

	public void setMeCacheResults(Set<MECacheResult> meCacheResults) {
		this.meCacheResults = meCacheResults;
	}

	/**
	 * The serialized title and the results are left out; the results print their request id only.
	 */
	@Override
	public String toString() {
		return "MERequest [id=" + id + ", requestKey=" + requestKey + ", results="
				+ (meCacheResults == null ? null : meCacheResults.size()) + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (id == null ? 0 : id.hashCode());
		result = prime * result + (requestKey == null ? 0 : requestKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MERequest))
			return false;
		MERequest other = (MERequest) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (requestKey == null ? other.requestKey == null : requestKey.equals(other.requestKey));
	}
}
