/*
 * Maps rows of ENDPOINT_DETAILS to a read-only entity that JPA loads and JAXB marshals, describing
 * each endpoint scheme with the direction it is active in and the operations it supports. The
 * class has only getters, and Hibernate's @Immutable makes it ignore changes to loaded instances,
 * so updates through this class are not written back.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;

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

import org.hibernate.annotations.Immutable;

/**
 * JPA and JAXB representation of the ENDPOINT_DETAILS table.
 * <br><br>
 * The @Immutable annotation makes the rows read-only.
 * @see EndpointSchemeEnum
 */
@Entity
@Table(name="ENDPOINT_DETAILS")
@NamedQueries({
	// byName compares against an enum field, so the NAME parameter must be bound to an
	// EndpointSchemeEnum value, not a string.
	@NamedQuery(name="EndpointDetails.findAll", query="SELECT e FROM EndpointDetails e"),
	@NamedQuery(name="EndpointDetails.byName", query="SELECT e FROM EndpointDetails e WHERE e.name = :NAME")
})
@XmlRootElement
@Immutable
public class EndpointDetails extends BaseEntity {
	private static final long serialVersionUID = -6886717573042995306L;

	@Id
	@XmlElement
	private long id;
	
	// All three enum columns hold constant names as text, so renaming a constant breaks reading
	// existing rows.
	@Enumerated(EnumType.STRING)
	@Column(name="NAME", nullable=false)
	@XmlElement
	private EndpointSchemeEnum name;	
	
	@Enumerated(EnumType.STRING)
	@Column(name="ACTIVE", nullable=false)
	@XmlElement
	private EndpointActiveEnum active;
	
	@Enumerated(EnumType.STRING)
	@Column(name="SUPPORTS", nullable=false)
	@XmlElement
	private EndpointSupportsEnum supports;
	
	public long getId() {
		return id;
	}

	public EndpointSchemeEnum getName() {
		return name;
	}
	
	public EndpointActiveEnum getActive() {
		return active;
	}
	
	public EndpointSupportsEnum getSupports() {
		return supports;
	}
}
