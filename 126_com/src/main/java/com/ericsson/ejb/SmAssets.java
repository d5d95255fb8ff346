/*
 * Maps one row of CM_SM_ASSETS, keyed by the asset id and licence id pair held in SmAssetsId, with
 * a lazy link to the licence itself.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A title (asset) a licence covers.
 */
@Entity
@Table(name = "CM_SM_ASSETS")
public class SmAssets implements Serializable {

	private static final long serialVersionUID = 1L;

	private SmAssetsId id;
	private License license;

	public SmAssets() {
	}

	public SmAssets(SmAssetsId id, License license) {
		this.id = id;
		this.license = license;
	}

	/**
	 * The overrides repeat the column names SmAssetsId already declares, so the key's idLicense is
	 * what gets written to ID_LICENSE.
	 */
	@EmbeddedId
	@AttributeOverrides({ @AttributeOverride(name = "idAsset", column = @Column(name = "ID_ASSET", nullable = false)),
			@AttributeOverride(name = "idLicense", column = @Column(name = "ID_LICENSE", nullable = false)) })
	public SmAssetsId getId() {
		return id;
	}

	public void setId(SmAssetsId id) {
		this.id = id;
	}

	/**
	 * Shares ID_LICENSE with the key but writes nothing, so the stored licence is id.idLicense;
	 * when building an instance, keep that value equal to the license's id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_LICENSE", nullable = false, insertable = false, updatable = false)
	public License getLicense() {
		return license;
	}

	public void setLicense(License license) {
		this.license = license;
	}
}
