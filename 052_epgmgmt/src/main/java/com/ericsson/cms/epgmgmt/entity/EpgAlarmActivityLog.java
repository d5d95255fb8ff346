/*
 * Maps one alarm activity record in ALARM_ACTIVITYLOG. Each record has a severity, a component, a
 * description of up to 2000 characters and an optional source id and type. The findAll query reads
 * every row. The removeExpiredLogs query deletes rows whose updateDate is earlier than the
 * UPDATE_DATE parameter, so callers prune the log by passing a cutoff date.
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
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "ALARM_ACTIVITYLOG")
@NamedQueries(
        {
            @NamedQuery(name = "EpgAlarmActivityLog.findAll", query = "SELECT p FROM EpgAlarmActivityLog p"),
            @NamedQuery(name = "EpgAlarmActivityLog.removeExpiredLogs", query = "DELETE FROM EpgAlarmActivityLog p WHERE p.updateDate < :UPDATE_DATE") })
public class EpgAlarmActivityLog extends BaseEntity {
    private static final long serialVersionUID = -7143464462548697388L;

    // The id comes from the SEQ_GENERATOR row whose SEQ_NAME is ALARM_ACTIVITYLOG. With
    // allocationSize 50, the provider reserves a block of 50 ids per read of that row, so stored
    // ids can skip values. There is no setter, and the primitive stays 0 until the entity is
    // persisted.
    @Id
    @TableGenerator(name = "alarmActivityLogIdGen", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME", valueColumnName = "SEQ_NUMBER", pkColumnValue = "ALARM_ACTIVITYLOG", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "alarmActivityLogIdGen")
    private long id;

    // Stored as the constant's name, so renaming a PluginLogSeverity constant stops existing rows
    // from matching it.
    @Enumerated(EnumType.STRING)
    @Column(name = "SEVERITY", nullable = false)
    private PluginLogSeverity severity;

    @Enumerated(EnumType.STRING)
    @Column(name = "COMPONENT", nullable = false)
    private PluginLogComponent component;

    // as long as the loggers let a description be (MAXIMUM_DESCRIPTION_LENGTH)
    @Column(name = "DESCRIPTION", nullable = false, length = 2000)
    private String description;

    // The column accepts NULL, but this primitive field holds 0 when never set, so a row written
    // through this class stores 0 rather than NULL.
    @Column(name = "SOURCE_ID", nullable = true)
    private long sourceId;

    @Column(name = "SOURCE_TYPE", nullable = true)
    private String sourceType;

    public PluginLogComponent getComponent( ) {
        return component;
    }

    public void setComponent( PluginLogComponent component ) {
        this.component = component;
    }

    public String getDescription( ) {
        return description;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public PluginLogSeverity getSeverity( ) {
        return severity;
    }

    public void setSeverity( PluginLogSeverity severity ) {
        this.severity = severity;
    }

    public void setSourceId( long id ) {
        sourceId = id;
    }

    public long getSourceId( ) {
        return sourceId;
    }

    public void setSourceType( String sourceType ) {
        this.sourceType = sourceType;
    }

    public String getSourceType( ) {
        return sourceType;
    }

    @Override
    public String toString( ) {
        // createdDate is not declared here, so it comes from BaseEntity.
        return "EpgAlarmActivityLog [id=" + id + ", severity=" + severity + ", component=" + component + ", description=" + description + ", source ID=" + sourceId + ", source Type=" + sourceType + ", createdDate=" + createdDate + "]";
    }
}
