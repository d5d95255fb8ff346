/*
 * Maps the COMPRESSION table to an entity that JPA persists and JAXB can marshal, holding an id
 * and one compression type. The id has no generator, so callers set it with setId before
 * persisting.
 */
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
 * JPA representation of the Compression.  There are only two
 * types of compression possible.
 */
@Entity
@Table(name="COMPRESSION")
@NamedQueries({
	@NamedQuery(name="Compression.findAll", query="SELECT c FROM Compression c")
})
@XmlRootElement
public class Compression extends BaseEntity {
	private static final long serialVersionUID = 1L;
	
	@Id
	@XmlElement
	private long Id;
	
	// Stored as the constant's name (tar or zip), so renaming a constant leaves existing rows
	// unreadable.
	@Enumerated(EnumType.STRING)
	@Column(name="TYPE", nullable=false)
	@XmlElement
	private CompressionTypeEnum type;

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}
	
	public CompressionTypeEnum getType() {
		return type;
	}

	public void setType(CompressionTypeEnum type) {
		this.type = type;
	}
}
