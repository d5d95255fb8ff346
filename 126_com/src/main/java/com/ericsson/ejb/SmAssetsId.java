/*
 * Composite key of SmAssets: an asset id held as text and a licence id, compared by value so that
 * keys with the same two values match and hash alike.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Key of a licence's asset: the title id (as text) and the licence id.
 */
@Embeddable
public class SmAssetsId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idAsset;
	private Long idLicense;

	public SmAssetsId() {
	}

	public SmAssetsId(String idAsset, Long idLicense) {
		this.idAsset = idAsset;
		this.idLicense = idLicense;
	}

	@Column(name = "ID_ASSET", nullable = false)
	public String getIdAsset() {
		return idAsset;
	}

	public void setIdAsset(String idAsset) {
		this.idAsset = idAsset;
	}

	@Column(name = "ID_LICENSE", nullable = false)
	public Long getIdLicense() {
		return idLicense;
	}

	public void setIdLicense(Long idLicense) {
		this.idLicense = idLicense;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof SmAssetsId)) {
			return false;
		}
		SmAssetsId o = (SmAssetsId) other;
		// Two null fields count as equal, so keys with the same nulls match.
		return (idAsset == null ? o.idAsset == null : idAsset.equals(o.idAsset))
				&& (idLicense == null ? o.idLicense == null : idLicense.equals(o.idLicense));
	}

	@Override
	public int hashCode() {
		// Combines the two hashes, counting a null field as 0: for idAsset null and idLicense 5
		// the result is 37 * 0 + 5 = 5. Equal keys always give equal hashes, as equals requires.
		return 37 * (idAsset == null ? 0 : idAsset.hashCode()) + (idLicense == null ? 0 : idLicense.hashCode());
	}
}
