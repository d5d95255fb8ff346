package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.Where;
import org.springframework.util.CollectionUtils;

/**
 * This entity class holds the information on a normalization group.
 *
 */
@Entity
@Table(name = "NORM_RULE_GROUP")
@NamedQueries({
    @NamedQuery(name = "NormalizationGroup.byName", query = "SELECT v FROM NormalizationGroup v WHERE v.name = :NAME"),
    @NamedQuery(name = "NormalizationGroup.byUuid", query = "SELECT v FROM NormalizationGroup v WHERE v.uuid = :UUID"),
    @NamedQuery(name = "NormalizationGroup.allGeneralRuleAssociationsById", query = "SELECT v FROM NormalizationGroup v LEFT JOIN FETCH v.generalRules vr where v.id = :ID"),
    @NamedQuery(name = "NormalizationGroup.allCustomRuleAssociationsById", query = "SELECT v FROM NormalizationGroup v LEFT JOIN FETCH v.customRules vr where v.id = :ID"),
    @NamedQuery(name = "NormalizationGroup.allProviderTaskAssociationsById", query = "SELECT t FROM ProviderTask t JOIN FETCH t.normalizationGroups np where np.id = :ID"),
    @NamedQuery(name = "NormalizationGroup.allPublisherTaskAssociationsById", query = "SELECT t FROM PublisherTask t JOIN FETCH t.normalizationGroups np where np.id = :ID"),
    @NamedQuery(name = "NormalizationGroup.allGlobalForProviders", query = "SELECT v FROM NormalizationGroup v WHERE v.globalForProviders is true"),
    @NamedQuery(name = "NormalizationGroup.allGlobalForPublishers", query = "SELECT v FROM NormalizationGroup v WHERE v.globalForPublishers is true"),
    @NamedQuery(name = "NormalizationGroup.findAll", query = "SELECT v FROM NormalizationGroup v") })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class NormalizationGroup extends BaseEntity {
    private static final long serialVersionUID = 1L;

    @Id
    @GenericGenerator(name = "normGroupIdGen", strategy = "com.ericsson.cms.epgmgmt.entitymanager.generator.IdCopyingTableGenerator", parameters = { @Parameter(name = "table", value = "SEQ_GENERATOR"),
        @Parameter(name = "primary_key_column", value = "SEQ_NAME"),
        @Parameter(name = "primary_key_value", value = "NORM_RULE_GROUP"),
        @Parameter(name = "value_column", value = "SEQ_NUMBER"),
        @Parameter(name = "max_lo", value = "49"),
        @Parameter(name = "to_id_field", value = "uuid") })
    @GeneratedValue(generator = "normGroupIdGen")
    @XmlElement
    private long id;

    @XmlElement
    @Column(name = "UUID", nullable = true, length = 100, unique = true, updatable = false)
    private String uuid;

    @Column(name = "NAME", nullable = false, length = 200)
    @XmlElement
    private String name;

    @Column(name = "ENABLED", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean enabled;

    @Column(name = "IS_FOR_INGEST", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean isForIngest;

    @Column(name = "GLOBAL_FOR_PROVIDERS", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean globalForProviders;

    @Column(name = "GLOBAL_FOR_PUBLISHERS", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean globalForPublishers;

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @JoinTable(name = "NORM_GROUP_RULE_MAPPING", joinColumns = { @JoinColumn(name = "NORM_RULE_GROUP_ID") }, inverseJoinColumns = { @JoinColumn(name = "RULE_ID", unique = true) })
    @Where(clause = "RULE_TYPE = 'NormalizationRule'")
    @OrderBy("ordering")
    @XmlElement
    private final Set<NormalizationRule> generalRules = new HashSet<>();

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @JoinTable(name = "NORM_GROUP_RULE_MAPPING", joinColumns = { @JoinColumn(name = "NORM_RULE_GROUP_ID") }, inverseJoinColumns = { @JoinColumn(name = "RULE_ID", unique = true) })
    @Where(clause = "RULE_TYPE = 'CustomNormalizationRule'")
    @OrderBy("ordering")
    @XmlElement
    private final Set<CustomNormalizationRule> customRules = new HashSet<>();

    @Transient
    @XmlElement
    private final Set<Rule<ChangeCausingPredicate>> allRules = new HashSet<>();

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "TASK_NORM_GROUP_MAPPING", joinColumns = { @JoinColumn(name = "NORM_GROUP_ID") }, inverseJoinColumns = { @JoinColumn(name = "TASK_ID") })
    @XmlElement
    private final Set<Task> tasks = new HashSet<>();

    @Column(name = "ORDERING", nullable = false)
    @XmlElement
    private int ordering;

    @Column(name = "PROVIDER_ID")
    @XmlElement
    private Long providerId;

    /**
     * Returns a collection of tasks
     *
     * @return the All Tasks
     */
    public List<Task> getTasks() {
        return new ArrayList<>(this.tasks);
    }

    /**
     * Sets a List of tasks
     *
     * @param tasks
     */
    public void setTasks(final List<Task> tasks) {
        this.tasks.clear();
        if (!CollectionUtils.isEmpty(tasks)) {
            this.tasks.addAll(tasks);
        }
    }

    /**
     * Sets a List of Normalization Rules
     *
     * @param rules The List of Normalization Rules that are to be added
     */
    public void setGeneralRules(final List<NormalizationRule> rules) {
        this.generalRules.clear();
        if (rules != null) {
            this.generalRules.addAll(rules);
        }
    }

    /**
     * Sets a List of Custom Normalization Rules
     *
     * @param customNormalizationRule The List of custom Normalization Rules that are to be added
     */
    public void setCustomNormalizationRule(final List<CustomNormalizationRule> customNormalizationRule) {
        this.customRules.clear();
        if (customNormalizationRule != null) {
            this.customRules.addAll(customNormalizationRule);
        }
    }

    /**
     * Sets a List of all Normalization Rules
     *
     * @param allNormalizationRule The List of Normalization Rules that are to be added
     */
    public void setAllRules(final List<Rule<ChangeCausingPredicate>> allNormalizationRule) {
        this.allRules.clear();
        if (allNormalizationRule != null) {
            this.allRules.addAll(allNormalizationRule);
        }
    }

    /**
     * Returns the list of all Custom Normalization Rules and General Normalization Rules
     *
     * @return the list of all Custom Normalization Rules and General Normalization Rules
     */
    public List<Rule<ChangeCausingPredicate>> getAllRules() {
        final List<Rule<ChangeCausingPredicate>> rules = new ArrayList<>();
        rules.addAll(getGeneralRules());
        rules.addAll(getCustomRules());
        Collections.sort(rules, new RuleComparator());
        return rules;
    }

    /**
     * Returns a list of Custom Normalization Rules
     *
     * @return List of Custom Normalization Rules
     */
    public List<CustomNormalizationRule> getCustomRules() {
        return new ArrayList<>(this.customRules);
    }

    /**
     * getId
     *
     * @return the Id of the Normalization Group
     */
    public long getId() {
        return id;
    }

    /**
     * setId
     *
     * @param id for the Normalization Group
     */
    public void setId(final long id) {
        this.id = id;
    }

    /**
     * getName
     *
     * @return the Name of the Normalization Group
     */
    public String getName() {
        return name;
    }

    /**
     * setName for Normalization Group
     *
     * @param name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * getEnabled
     *
     * @return whether the group is enabled
     */
    public Boolean getEnabled() {
        return this.enabled;
    }

    /**
     * setEnabled
     *
     * @param enabled status of the group
     */
    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * isForIngest
     *
     * @return whether the group is for ingest
     */
    public boolean isForIngest() {
        return isForIngest;
    }

    /**
     * setForIngest
     *
     * @param isForIngest
     */
    public void setForIngest(final boolean isForIngest) {
        this.isForIngest = isForIngest;
    }

    /**
     * getGeneralRules
     *
     * @return the General Normalization Rules
     */
    public List<NormalizationRule> getGeneralRules() {
        return new ArrayList<>(this.generalRules);
    }

    /**
     * isGlobalForProviders
     *
     * @return if this normalization group is for global providers
     */
    public boolean isGlobalForProviders() {
        return this.globalForProviders;
    }

    /**
     * setGlobalForProviders
     *
     * @param globalForProviders
     */
    public void setGlobalForProviders(final boolean globalForProviders) {
        this.globalForProviders = globalForProviders;
    }

    /**
     * isGlobalForPublishers
     *
     * @return if this normalization group is for global publishers
     */
    public boolean isGlobalForPublishers() {
        return this.globalForPublishers;
    }

    /**
     * setGlobalForPublishers
     *
     * @param globalForPublishers
     */
    public void setGlobalForPublishers(final boolean globalForPublishers) {
        this.globalForPublishers = globalForPublishers;
    }

    /**
     * Get the order number
     *
     * @return ordering number for the Normalization Group
     */
    public int getOrdering() {
        return this.ordering;
    }

    /**
     * Sets the order number for a Normalization Group
     *
     * @param ordering number for the Normalization Group
     */
    public void setOrdering(final int ordering) {
        this.ordering = ordering;
    }

    /**
     * Gets the provider id that this normalization is specifically associated with
     *
     * @return the provider Id
     */
    public Long getProviderId() {
        return providerId;
    }

    /**
     * Sets the provider id that this normalization is specifically associated with
     *
     * @param providerId
     */
    public void setProviderId(final Long providerId) {
        this.providerId = providerId;
    }

    /**
     * Generates a hash code for this Normalization Group
     *
     * @return Hash code for the Normalization Group
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.id);
    }

    /**
     * Returns whether or not this Normalization Group is equal to the passed Normalization Group
     *
     * @param obj Normalization Group to compare with
     * @return true if this Normalization Group equals the passed group
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final NormalizationGroup other = (NormalizationGroup) obj;

        return id == other.id;
    }

    /**
     * getUuid
     *
     * @return the UUID of the Normalization Group
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * setUuid
     *
     * @param uuid the uuid of the Normalization Group
     */
    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    /**
     * Checks if this Normalization Group is a non-global Provider or Publisher selector group
     *
     * @return true if this is a selector group for Providers or Publishers
     */
    public boolean isNotGlobalSelector() {
        return !this.isGlobalForProviders() && !this.isGlobalForPublishers();
    }
}
