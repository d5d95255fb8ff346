/*
 * Maps a row of the TASK table, with subclasses stored in the same table and told apart by the
 * TYPE discriminator, and binds the same fields to XML through JAXB field access. Persistent
 * columns and eager links to partner, rule groups, task settings and plugin property values sit
 * beside transient state: the endpoints list, a single endpoint received from XML, a backup
 * endpoint and a free parameter. Endpoints are read only from the list, so fixEndpointSetting must
 * move a single endpoint into it. The other helpers walk the endpoints and child collections to
 * convert setting maps, clear ids or set each child's back-reference to this task.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.springframework.util.CollectionUtils;

/**
 * The base class for task object.
 * <p>
 * Endpoints are kept in the transient {@link #endpoints} list; the first one is
 * returned as the task's endpoint. The single {@link #endpoint} field can be
 * moved into that list by {@link #fixEndpointSetting()}.
 * </p>
 */
@Entity
@Table(name = "TASK")
// a created, changed or deleted task is told to the cluster (its Quartz triggers scheduled on each node)
@EntityListeners(com.ericsson.cms.epgmgmt.entitymanager.listener.TaskListener.class)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "TYPE", discriminatorType = DiscriminatorType.STRING)
@NamedQueries({
        // Task.findAll left-joins so tasks without a partner are included, sorted by partner name
        // then task name. The ingest and export queries compare the discriminator to literal enum
        // names. Task.isTaskExist counts by primary key, so it yields 0 or 1.
        @NamedQuery(name = "Task.byFormat", query = "SELECT t FROM Task t  WHERE t.formatName  = :FORMAT_NAME"),
        @NamedQuery(name = "Task.findAll", query = "SELECT t FROM Task t LEFT JOIN t.partner p ORDER BY p.name, t.name"),
        @NamedQuery(name = "Task.findAllIngest", query = "SELECT t FROM Task t where t.type = 'INGEST'"),
        @NamedQuery(name = "Task.findAllExport", query = "SELECT t FROM Task t where t.type = 'EXPORT'"),
        @NamedQuery(name = "Task.findAllForPartner", query = "SELECT t FROM Task t join t.partner p WHERE p.id = :partnerId order by t.createdDate"),
        @NamedQuery(name = "Task.findAllForPartnerByUuid", query = "SELECT t FROM Task t join t.partner p WHERE p.uuid = :partnerUuid order by t.createdDate"),
        @NamedQuery(name = "Task.byEndpoint", query = "SELECT e.task FROM Endpoint e  WHERE e.id= :ID"),
        @NamedQuery(name = "Task.findByNameAndPartnerId", query = "SELECT t FROM Task t where t.name = :name AND t.partner.id = :partnerId"),
        @NamedQuery(name = "Task.findByUuid", query = "SELECT t FROM Task t where t.uuid = :UUID"),
        @NamedQuery(name = "Task.isTaskExist", query = "SELECT COUNT(t) FROM Task t WHERE t.id = :id") })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@XmlRootElement
public class Task extends BaseEntity {

    private static final long serialVersionUID = -5584203509767788053L;

    // Ids come from the configured generator class, which is given the TASK row of the
    // SEQ_GENERATOR table; that class interprets the parameters, including to_id_field naming
    // uuid.
    @Id
    @GenericGenerator(name = "taskIdGen", strategy = "com.ericsson.cms.epgmgmt.entitymanager.generator.IdCopyingTableGenerator", parameters = {
            @Parameter(name = "table", value = "SEQ_GENERATOR"),
            @Parameter(name = "primary_key_column", value = "SEQ_NAME"),
            @Parameter(name = "primary_key_value", value = "TASK"),
            @Parameter(name = "value_column", value = "SEQ_NUMBER"),
            @Parameter(name = "max_lo", value = "49"), @Parameter(name = "to_id_field", value = "uuid") })
    @GeneratedValue(generator = "taskIdGen")
    @XmlElement
    private Long id;

    // updatable=false writes the value on insert only; a later setUuid on a stored task is not
    // sent in updates.
    @Column(name = "UUID", nullable = true, unique = true, updatable = false)
    @XmlElement
    private String uuid;

    // Unique across the whole table, not per partner, even though Task.findByNameAndPartnerId also
    // filters by partner.
    @Column(name = "NAME", unique = true)
    @XmlElement
    private String name;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "PARTNER_ID")
    private Partner partner;

    // Mapped read-only because TYPE is also the discriminator column, which Hibernate fills from
    // the entity's subclass; setType changes only the in-memory value, while the named queries
    // filter on the stored one.
    @Column(name = "TYPE", insertable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    @XmlElement
    private TaskTypeEnum type;

    @Column(name = "TRIGGER_TYPE")
    @Enumerated(EnumType.STRING)
    @XmlElement
    private TaskTriggerTypeEnum triggerType;

    @Column(name = "TRIGGER_VALUE")
    @XmlElement
    private String triggerValue;

    /** single transient endpoint, moved into endpoints by fixEndpointSetting */
    @Transient
    @XmlElement
    private Endpoint endpoint;

    /** real container of endpoints */
    @Transient
    @XmlElementWrapper(name = "endpoints")
    @XmlElement(name = "endpoint")
    private List<Endpoint> endpoints = new ArrayList<>();

    // Kept outside the endpoints list: getEndpoint never reads it, and of the endpoint helpers
    // only syncEndpointSettingMapToField touches it.
    @Transient
    @XmlElement
    private Endpoint backupEndpoint;

    @Column(name = "FORMAT_NAME")
    @XmlElement
    private String formatName;

    // NumericBooleanType stores false as 0 and true as 1.
    @Column(name = "IS_ENABLED")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean isEnabled;

    @Column(name = "IS_SEND_EMAIL")
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean isSendEmail;

    // Inverse sides of links owned by each group's tasks collection; changing these sets alone
    // writes nothing.
    @ManyToMany(mappedBy = "tasks", fetch = FetchType.EAGER)
    private Set<NormalizationGroup> normalizationGroups;

    @ManyToMany(mappedBy = "tasks", fetch = FetchType.EAGER)
    private Set<ValidationGroup> validationGroups;

    // Cascade ALL persists, merges and removes settings with the task, and SUBSELECT loads the
    // settings of all tasks from one query with a single second query.
    @OneToMany(mappedBy = "task", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @XmlElementWrapper(name = "taskSettings")
    @XmlElement(name = "taskSetting")
    private Set<TaskSetting> taskSettings;

    // DELETE_ORPHAN also deletes the row of any value removed from this list. Hibernate tracks the
    // collection instance it loaded, so replacing the list through the setter on a managed task,
    // instead of changing its contents, can make Hibernate refuse the flush.
    @OneToMany(mappedBy = "task", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade(value = { org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @Fetch(FetchMode.SUBSELECT)
    @XmlElementWrapper(name = "pluginPropertyValues")
    @XmlElement(name = "pluginPropertyValue")
    private List<PluginPropertyValue> pluginPropertyValues;

    // Being both @Transient and transient, it is not a column, is skipped by Java serialization,
    // and is not bound by JAXB field access either.
    @Transient
    private transient Object parameter;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    public TaskTypeEnum getType() {
        return type;
    }

    /**
     * @return whether the task type is an export type
     */
    public boolean isExportTask() {
        return TaskTypeEnum.isExport(type);
    }

    public final void setType(TaskTypeEnum type) {
        this.type = type;
    }

    public Endpoint getEndpoint() {
        // Reads only the first list element and never the endpoint field, so an endpoint received
        // through XML is not seen here until fixEndpointSetting moves it; an empty list gives
        // null.
        return endpoints.isEmpty() ? null : endpoints.get(0);
    }

    public Endpoint getIngestEndpoint() {
        return endpoints.isEmpty() ? null : endpoints.get(0);
    }

    /**
     * Clear and replace endpoints list
     * 
     * @param endpoint
     */
    public void setEndpoint(Endpoint endpoint) {
        // Passing null leaves a list holding one null element, so getEndpoints is not empty while
        // getEndpoint returns null.
        endpoints.clear();
        endpoints.add(endpoint);
    }

    public List<Endpoint> getEndpoints() {
        // Returns the live list, so adding or removing through it changes this task's endpoints.
        return endpoints;
    }

    // Elements are copied into the list this task already holds. Passing the list returned by
    // getEndpoints leaves it as it is. Passing null throws NullPointerException.
    public void setEndpoints(List<Endpoint> endpoints) {
        if (this.endpoints == endpoints) {
            return;
        }
        this.endpoints.clear();
        this.endpoints.addAll(endpoints);
    }

    // A seqOrder that is null, 0 or negative appends the endpoint. Otherwise seqOrder is a 1-based
    // position, and a position past the current size goes to the end. With two endpoints,
    // seqOrder 2 inserts at index 1, while seqOrder 3 appends at index 2.
    public void addEndpoint(Endpoint endpoint) {
        // The null check comes first so the Long is unboxed only when present.
        if (endpoint.getSeqOrder() == null || endpoint.getSeqOrder() <= 0L) {
            endpoints.add(endpoint);
        } else {
            // Converts the 1-based order to an index: seqOrder 1 becomes index 0, placing the
            // endpoint first.
            int order = endpoint.getSeqOrder().intValue() - 1;

            if (order >= endpoints.size()) {
                order = endpoints.size();
            }

            endpoints.add(order, endpoint);
        }
    }

    public Endpoint getBackupEndpoint() {
        return backupEndpoint;
    }

    public void setBackupEndpoint(Endpoint backupEndpoint) {
        this.backupEndpoint = backupEndpoint;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public void setTriggerValue(String triggerValue) {
        this.triggerValue = triggerValue;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isSendEmail() {
        return isSendEmail;
    }

    public void setSendEmail(boolean isSendEmail) {
        this.isSendEmail = isSendEmail;
    }

    public Set<TaskSetting> getTaskSettings() {
        return taskSettings;
    }

    public void setTaskSettings(Set<TaskSetting> taskSettings) {
        this.taskSettings = taskSettings;
    }

    /**
     * The metadata enhancer plugin of this task: the "MEPluginName" entry of its settings, or null
     * for a task that enhances nothing.
     */
    public String getEnhancerFormatName() {
        // A null or empty settings set returns null before any JSON is parsed.
        if (CollectionUtils.isEmpty(getTaskSettings())) {
            return null;
        }
        for (TaskSetting ts : getTaskSettings()) {
            // Settings are parsed in set iteration order and the first non-blank MEPluginName
            // wins, returned untrimmed; a value of only spaces is passed over. If several settings
            // name different plugins, that order decides which is returned.
            Object name = JsonUtil.parseJsonToMapQuietly(ts.getSetting()).get("MEPluginName");
            if (name != null && !name.toString().trim().isEmpty()) {
                return name.toString();
            }
        }
        return null;
    }

    /** True for a metadata enhancement task, one whose settings name an enhancer plugin. */
    public boolean isEnhancer() {
        return getEnhancerFormatName() != null;
    }

    public List<PluginPropertyValue> getPluginPropertyValues() {
        return pluginPropertyValues;
    }

    public void setPluginPropertyValues(List<PluginPropertyValue> pluginPropertyValues) {
        this.pluginPropertyValues = pluginPropertyValues;
    }

    public TaskTriggerTypeEnum getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TaskTriggerTypeEnum triggerType) {
        this.triggerType = triggerType;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public Set<NormalizationGroup> getNormalizationGroups() {
        return normalizationGroups;
    }

    public void setNormalizationGroups(Set<NormalizationGroup> normalizationGroups) {
        this.normalizationGroups = normalizationGroups;
    }

    public Set<ValidationGroup> getValidationGroups() {
        return validationGroups;
    }

    public void setValidationGroups(Set<ValidationGroup> validationGroups) {
        this.validationGroups = validationGroups;
    }

    public boolean isManual() {
        // Calling equals on the constant makes a null trigger type return false.
        return TaskTriggerTypeEnum.MANUAL.equals(triggerType);
    }

    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getDefaultEndpointFile() {
        // Null when there are no endpoints; otherwise the first endpoint's file name.
        return getEndpoint() != null ? getEndpoint().getFileName() : null;
    }

    public String getPartnerUUID() {
        return getPartner() != null ? getPartner().getUuid() : null;
    }

    /**
     * <p>
     * Handle the endpoint setting, put it into endpoints container, instead of add it using
     * {@link #addEndpoint(Endpoint)}
     * </p>
     * <ul>
     * <li>if endpoint isn't null and not yet in endpoints, append it and set endpoint to null</li>
     * <li>otherwise nothing changes</li>
     * </ul>
     */
    public void fixEndpointSetting() {
        // contains relies on Endpoint's equals; an endpoint already present stays in the field,
        // and after a move the field is null, so a second call changes nothing.
        if (endpoint != null && !endpoints.contains(endpoint)) {
            endpoints.add(endpoint);
            endpoint = null;
        }
    }

    // Only list endpoints are converted from fields to their setting map; the backup endpoint is
    // not.
    public void endpointSyncFieldToSettingMap() {
        if (endpoints.isEmpty()) {
            return;
        }

        for (Endpoint ep : endpoints) {
            ep.syncFieldToSettingMap();
        }
    }

    // Converts setting maps back into fields for each list endpoint and then the backup endpoint,
    // but the early return on an empty list skips the backup endpoint too.
    public void syncEndpointSettingMapToField() {
        if (endpoints.isEmpty()) {
            return;
        }

        for (Endpoint ep : endpoints) {
            ep.syncSettingMapToField();
        }

        if (backupEndpoint != null) {
            backupEndpoint.syncSettingMapToField();
        }
    }

    // Each list endpoint turns its setting map into JSON; the backup endpoint is not included.
    public void endpointParseMapToJsonBeforeGetSetting() {
        if (endpoints.isEmpty()) {
            return;
        }

        for (Endpoint ep : endpoints) {
            ep.parseMapToJsonBeforeGetSetting();
        }
    }

    // Clears list endpoint ids only, so JPA treats those endpoints as new when they are next
    // persisted.
    public void setEndpointIdToNull() {
        if (endpoints.isEmpty()) {
            return;
        }

        for (Endpoint ep : endpoints) {
            ep.setId(null);
        }
    }

    // Clears each setting's id; a null or empty settings set is left alone.
    public void setTaskSettingIdToNull() {
        if (CollectionUtils.isEmpty(getTaskSettings())) {
            return;
        }

        for (TaskSetting ts : getTaskSettings()) {
            ts.setId(null);
        }
    }

    public void setPluginPropertyValueIdToNull() {
        if (CollectionUtils.isEmpty(getPluginPropertyValues())) {
            return;
        }

        for (PluginPropertyValue ppv : getPluginPropertyValues()) {
            ppv.setId(null);
        }
    }

    // Points each list endpoint's task at this one; the backup endpoint is not bound.
    public void bindEndpointTask() {
        for (Endpoint ep : endpoints) {
            ep.setTask(this);
        }
    }

    public long getPartnerId() {
        // Gives -1 when there is no partner, otherwise the partner's id.
        return getPartner() != null ? getPartner().getId() : -1;
    }

    public String getTaskIdPhase() {
        // A task named daily with id 12 gives "[Name:daily, Id:12]"; unset values print as null.
        return "[Name:" + name + ", Id:" + id + "]";
    }

    // TaskSetting owns the mapping through its task field, so each setting must point back here
    // for the cascade to store the link; null or empty settings return early.
    public void syncTaskSetting() {
        if (CollectionUtils.isEmpty(getTaskSettings())) {
            return;
        }

        for (TaskSetting ts : getTaskSettings()) {
            ts.setTask(this);
        }
    }
}
