/*
 * Maps the ALARM_ACTIVITYLOG table to an entity recording one alarm event: its severity, the
 * component that raised it and a description. Callers fill the three values through setters and
 * persist it, while the id comes from a database sequence; toString also prints createdDate, a
 * field inherited from BaseEntity.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * EPGMGMT's JPA representation of the ALARM_ACTIVITYLOG table.  
 * alarmActivityLogIdGen uses the ALARM_ACTIVITYLOG_SEQ sequence for ids.
 */
@Entity
@Table(name="ALARM_ACTIVITYLOG")
@SequenceGenerator(name="alarmActivityLogIdGen", sequenceName="ALARM_ACTIVITYLOG_SEQ", allocationSize=1)
@NamedQueries({
	@NamedQuery(name = "EpgAlarmActivityLog.findAll", query = "SELECT p FROM EpgAlarmActivityLog p")
})
public class EpgAlarmActivityLog extends BaseEntity {
	private static final long serialVersionUID = -7143464462548697388L;

	// With allocationSize 1 in the class-level generator, every insert draws its id directly from
	// ALARM_ACTIVITYLOG_SEQ with no preallocated block; there is no setter because the id is
	// assigned on persist.
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator="alarmActivityLogIdGen")
	private long id;
	
	@Enumerated(EnumType.STRING)
	@Column(name="SEVERITY", nullable=false)
	private PluginLogSeverity severity;
	
	@Enumerated(EnumType.STRING)
	@Column(name="COMPONENT", nullable=false) 
	private PluginLogComponent component;
	
	// Not nullable, like severity and component, so all three must be set before the row is
	// flushed or the insert fails.
	@Column(name="DESCRIPTION", nullable=false)
	private String description;

	public PluginLogComponent getComponent() {
		return component;
	}

	public void setComponent(PluginLogComponent component) {
		this.component = component;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public PluginLogSeverity getSeverity() {
		return severity;
	}

	public void setSeverity(PluginLogSeverity severity) {
		this.severity = severity;
	}
	
	@Override
	public String toString() {
		return "EpgAlarmActivityLog [id=" + id + ", severity=" + severity
				+ ", component=" + component + ", description=" + description
				+ ", createdDate=" + createdDate + "]";
	}
}
