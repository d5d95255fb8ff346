package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The persistent class for the COMPRESSION database table.
 * 
 */
@Entity
@Table(name = "COMPRESSION")
@NamedQueries({
		// This query returns every row, with no ordering.
		@NamedQuery(name = "Compression.findAll", query = "SELECT c FROM Compression c"), })

@XmlRootElement
public class Compression extends BaseEntity {
	private static final long serialVersionUID = 1L;

	// The id has no generator, so the caller must set it before persisting. An unset long id is 0.
	@Id
	@XmlElement
	private long id;

	// The type is stored as the constant name, so renaming a CompressionTypeEnum constant breaks
	// rows already saved.
	@Enumerated(EnumType.STRING)
	@Column(name = "TYPE", nullable = false)
	@XmlElement
	private CompressionTypeEnum type;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param idValue the id to set
	 */
	public void setId(long idValue) {
		id = idValue;
	}

	/**
	 * @return the type
	 */
	public CompressionTypeEnum getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(CompressionTypeEnum type) {
		this.type = type;
	}

}
