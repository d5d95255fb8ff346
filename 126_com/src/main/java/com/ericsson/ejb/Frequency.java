/*
 * Maps one row of CM_FREQUENCY to an id drawn from a database sequence and a text description.
 * Because the Id annotation sits on a getter, the persistence provider reads and writes each
 * column through the getter and setter pairs rather than the fields.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;

/**
 * A frequency of the frequency custom fields.
 */
@Entity
@Table(name = "CM_FREQUENCY")
public class Frequency implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idFrequency;
	private String description;

	public Frequency() {
	}

	public Frequency(Long idFrequency) {
		this.idFrequency = idFrequency;
	}

	public Frequency(String description) {
		this.description = description;
	}

	/**
	 * An allocation size of 1 fetches one CM_FREQUENCY_SEQ value for each new row instead of
	 * reserving a block of values in memory.
	 */
	@Id
	@Column(name = "ID_FREQUENCY", unique = true, nullable = false)
	@SequenceGenerator(name = "Frequency_GEN", sequenceName = "CM_FREQUENCY_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Frequency_GEN")
	public Long getIdFrequency() {
		return idFrequency;
	}

	public void setIdFrequency(Long idFrequency) {
		this.idFrequency = idFrequency;
	}

	@Column(name = "DESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
