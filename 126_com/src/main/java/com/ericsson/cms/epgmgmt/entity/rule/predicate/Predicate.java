/*
 * Root of the predicate entity hierarchy. Every subclass is stored in the single PREDICATE table,
 * and the PREDICATE_TYPE string column tells the subtypes apart. The class can also be bound to
 * XML as a root element.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "PREDICATE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@SequenceGenerator(name = "predicateSeq", sequenceName = "PREDICATE_SEQ")
@DiscriminatorColumn(name = "PREDICATE_TYPE",  discriminatorType = DiscriminatorType.STRING)
@XmlRootElement
public abstract class Predicate extends BaseEntity{

	private static final long serialVersionUID = 2857631157368730640L;
	
	/**
	 * Taken from the PREDICATE_SEQ database sequence on persist. As a primitive it reads 0 until
	 * then.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="predicateSeq")
	@Column(name = "ID", unique=true, nullable=false, precision=19)
	@XmlElement
	private long id;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
}
