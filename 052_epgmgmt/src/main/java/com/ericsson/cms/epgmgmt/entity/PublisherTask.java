/*
 * Export task entity stored with discriminator EXPORT. Its named queries list export tasks ordered
 * by name, fetch one by exact name and count them.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@NamedQueries({
		@NamedQuery(name = "PublisherTask.findAll", query = "SELECT p FROM PublisherTask p order by name"),
		@NamedQuery(name = "PublisherTask.byName", query = "SELECT p FROM PublisherTask p WHERE p.name = :NAME"),
		@NamedQuery(name = "PublisherTask.countAll", query = "SELECT count(*) FROM PublisherTask p") })
@DiscriminatorValue("EXPORT")
@XmlRootElement
public class PublisherTask extends Task {

	private static final long serialVersionUID = -8306783021648576129L;

	public PublisherTask() {
		super();
		// Sets the EXPORT type to agree with the discriminator, so a new instance reports its kind
		// before it is persisted.
		setType(TaskTypeEnum.EXPORT);
	}

	@Override
	public String toString() {
		// Labelled as a Receiver task in output, matching the Receiver label that Publisher uses.
		return "EPG Receiver task - ID:" + getId() + " Name:" + getName();
	}
}
