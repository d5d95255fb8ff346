/*
 * Holds one rule set: its rules, package, events, sites, title filter, schedule rule, flags and
 * batch counters, and JAXB marshals it in the element order fixed by propOrder. Events are kept as
 * TreEventWrapper ordinals. getEvents and setEvents convert them to and from TreEvent, while the
 * eventsHibernate accessors expose the wrappers unchanged. The UUID is likewise kept as a string
 * behind two accessor pairs, and rule sets sort by ruleSetId.
 */
package com.sysavio.marvin.udt;

import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.titlefilter.TitleFilter;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Each propOrder name must match a JAXB property of this class. XmlSeeAlso registers
 * TreMsoOverrrideRuleSet, so a JAXB context built for this class also knows the subclass.
 */
@XmlRootElement(name="ruleSet")
@XmlSeeAlso({TreMsoOverrrideRuleSet.class})
@XmlType(propOrder={"ruleName", "version", "tpackage", "uuid", "runOnGlobal", "eventsHibernate", "scheduleRule", "filter", "rules", "sites"
		, "enabled", "isEmailNotify", "createDate", "updateDate", "order_", "batches", "jobLimit", "currentBatch"
		, "packId", "uiUpdate", "ignoreInvalidSchedule"})
public class TreRuleSet implements Serializable, Comparable<TreRuleSet>
{
	private static final long serialVersionUID = 7197005489007721384L;

	private Integer ruleSetId;
	// Kept as a string and filled with a random UUID the first time getUuid or getHibernateUuid
	// reads it while it is null.
	private String uuid;
	private List<TreRule> rules;
	// The single store behind getEvents, setEvents and the eventsHibernate accessors.
	private Set<TreEventWrapper> events;
	private Set<Site> sites;
	private Integer version;
	private String ruleName;
	private TrePackage tpackage;
	private TitleFilter filter;
	private Boolean runOnGlobal;
	private Boolean enabled;

	// Defaults to false, unlike enabled and runOnGlobal, which start as null.
	private Boolean isEmailNotify = false;

	private Date createDate;
	private Date updateDate;

	private ScheduleRule scheduleRule;

	@XmlElement(nillable=true)
	private Integer order_;
	
	// These three ints read 0 until they are set.
	private int batches;
	private int jobLimit;
	private int currentBatch;
	private Integer packId;
	private boolean	uiUpdate;
	private boolean ignoreInvalidSchedule;

	public boolean isIgnoreInvalidSchedule() {
		return ignoreInvalidSchedule;
	}

	public void setIgnoreInvalidSchedule(boolean ignoreInvalidSchedule) {
		this.ignoreInvalidSchedule = ignoreInvalidSchedule;
	}

	public boolean isUiUpdate() {
		return uiUpdate;
	}

	public void setUiUpdate(boolean uiUpdate) {
		this.uiUpdate = uiUpdate;
	}

	public Integer getPackId() {
		return packId;
	}

	public void setPackId(Integer packId) {
		this.packId = packId;
	}

	public int getCurrentBatch() {
		return currentBatch;
	}

	public void setCurrentBatch(int currentBatch) {
		this.currentBatch = currentBatch;
	}

	public int getJobLimit() {
		return jobLimit;
	}

	public void setJobLimit(int jobLimit) {
		this.jobLimit = jobLimit;
	}

	public int getBatches() {
		return batches;
	}

	public void setBatches(int batches) {
		this.batches = batches;
	}

	public TreRuleSet() {}

	/**
	 * @return the order
	 */
	@XmlTransient
	public Integer getOrder_() {
		return order_;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder_(Integer order) {
		this.order_ = order;
	}

	public void setRules(List<TreRule> rules) {
		this.rules = rules;
	}

	@XmlElementWrapper(name = "rules", nillable = true)
	@XmlElement(name = "rule", nillable = true)
	public List<TreRule> getRules() {
		return rules;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	@XmlElement
	public Date getCreateDate() {
		return createDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@XmlElement
	public Date getUpdateDate() {
		return updateDate;
	}

	// Clears the existing set in place instead of replacing it, so a null argument leaves it
	// empty, or null if it never existed. Each event is stored by ordinal, so an event with
	// ordinal 2 becomes a wrapper with ID 2.
	public void setEvents(final Set<TreEvent> events) {
		if (this.events != null) {
			this.events.clear();
		}

		if (events == null) {
			return;
		}

		if (this.events == null) {
			this.events = new HashSet<TreEventWrapper>();
		}

		for (final TreEvent event : events) {
			this.events.add(new TreEventWrapper(event.ordinal()));
		}
	}

	// Events decoded from the stored wrappers by ordinal
	@XmlTransient
	public Set<TreEvent> getEvents() 
	{
		HashSet<TreEvent> result = new HashSet<TreEvent>();

		if (events == null) {
			return result;
		}

		for (final TreEventWrapper event : events) {
			// A stored ID at or beyond TreEvent.values().length throws
			// ArrayIndexOutOfBoundsException, and reordering the TreEvent constants changes which
			// event an ID decodes to.
			result.add(TreEvent.values()[event.getEventId()]);
		}

		return result;
	}

	// Takes the wrapper set as given, without any conversion or copying.
	public void setEventsHibernate(Set<TreEventWrapper> events) {
		this.events = events;
	}

	@XmlElementWrapper(name = "events", nillable = true)
	@XmlElement(name = "event", nillable = true)
	public Set<TreEventWrapper> getEventsHibernate() {
		return events;
	}

	public void setVersion(Integer verson) {
		this.version = verson;
	}

	@XmlElement
	public Integer getVersion() {
		return version;
	}

	public void setRuleName(final String ruleName) {
		this.ruleName = ruleName;
	}

	@XmlElement
	public String getRuleName() {
		return ruleName;
	}

	public void setRuleSetId(final Integer ruleSetId) {
		this.ruleSetId = ruleSetId;
	}

	@XmlAttribute
	public Integer getRuleSetId() {
		return ruleSetId;
	}

	public void setFilter(TitleFilter filter) {
		this.filter = filter;
	}

	@XmlElement(name="titleFilter", nillable = true, required = true)
	public TitleFilter getFilter() {
		return filter;
	}

	public void setTpackage(final TrePackage tpackage)
	{
		this.tpackage = tpackage;
	}

	@XmlElement(name="package", nillable=true, required=true)
	public TrePackage getTpackage()
	{
		return tpackage;
	}

	public void setEnabled(final Boolean enabled)
	{
		this.enabled = enabled;
	}

	@XmlElement(nillable=true, required=true)
	public Boolean getEnabled()
	{
		return enabled;
	}

	public void setIsEmailNotify(Boolean notify) {
		this.isEmailNotify = notify;
	}

	@XmlElement(nillable=true, required=true)
	public Boolean getIsEmailNotify() {
		return isEmailNotify;
	}

	// Both rule sets need non-null IDs, because unboxing a null Integer throws
	// NullPointerException. For example, IDs 5 and 9 give -4, so 5 sorts first.
	@Override
	public int compareTo(TreRuleSet comp) {
		return ruleSetId - comp.getRuleSetId();
	}

	// The boolean is boxed on assignment, so after any call runOnGlobal is no longer null.
	public void setRunOnGlobal(boolean runOnGlobal) {
		this.runOnGlobal = runOnGlobal;
	}

	// Reads runOnGlobal as false if the setter was never called.
	@XmlElement(nillable=true)
	public boolean isRunOnGlobal() {
		return Boolean.TRUE.equals(runOnGlobal);
	}

	@XmlElement(nillable=true)
	public UUID getUuid() {
		// The first read fixes the UUID for both accessors. A string stored through
		// setHibernateUuid must be in UUID form, or UUID.fromString throws
		// IllegalArgumentException here.
		if (uuid == null)
			uuid = UUID.randomUUID().toString();
		return UUID.fromString(uuid);
	}

	// A null argument throws NullPointerException from toString.
	public void setUuid(UUID uuid) {
		this.uuid = uuid.toString();
	}

	@XmlTransient
	public String getHibernateUuid() {
		if (uuid == null)
			uuid = UUID.randomUUID().toString();
		return uuid;
	}

	public void setHibernateUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setSites(Set<Site> sites) {
		this.sites = sites;
	}

	@XmlElementWrapper(name="sites", nillable = true)
	@XmlElement(name="site", nillable = true)
	public Set<Site> getSites() {
		return sites;
	}

	@XmlElement(nillable = true)
	public ScheduleRule getScheduleRule() {
		return scheduleRule;
	}

	public void setScheduleRule(ScheduleRule scheduleRule) {
		this.scheduleRule = scheduleRule;
	}
}
