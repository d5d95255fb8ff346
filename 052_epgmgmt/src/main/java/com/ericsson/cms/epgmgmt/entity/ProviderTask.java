/*
 * Ingest task entity: the Task subtype stored with discriminator INGEST. Its named queries list
 * these tasks ordered by name, find one by exact name and count them.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@NamedQueries({ @NamedQuery(name = "ProviderTask.findAll", query = "SELECT p FROM ProviderTask p order by name"),
        @NamedQuery(name = "ProviderTask.byName", query = "SELECT p FROM ProviderTask p WHERE p.name = :NAME"),
        @NamedQuery(name = "ProviderTask.countAll", query = "SELECT count(*) FROM ProviderTask p") })
@DiscriminatorValue("INGEST")
@XmlRootElement
public class ProviderTask extends Task {

    private static final long serialVersionUID = -467989961230453551L;

    public ProviderTask() {
        super();
        // Sets the type to match the INGEST discriminator, so a new instance agrees with how it
        // will be stored.
        setType(TaskTypeEnum.INGEST);
    }

    @Override
    public String toString() {
        return "EPG Provider task - ID:" + getId() + " Name:" + getName();
    }
}
