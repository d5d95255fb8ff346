package com.ericsson.cms.scheduler.entities;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

/**
 * One value of a schedule rule, placed by its order field; meaning comes from the rule type.
 */
@SuppressWarnings({"PMD.AvoidDuplicateLiterals", "PMD.OverrideBothEqualsAndHashcode"})
public class ScheduleRuleParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int DEFAULT_ID = 0;
	private static final int HASHCODE_MULTIPLICATION_FACTOR = 8;
	private static final int HASHCODE_ADDITION_FACTOR = 104;

	private Long id;
	private String value;
	private int order;
	private ScheduleRule rule;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	// Excluded from XML binding, which keeps the parameter-to-rule back-reference from causing a
	// cycle.
	@XmlTransient
	public ScheduleRule getRule() {
		return rule;
	}

	public void setRule(ScheduleRule rule) {
		this.rule = rule;
	}
	
	// Parameters with a real id compare by id; if either id is unset or the default 0, identity
	// comparison applies.
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ScheduleRuleParameter) {
			ScheduleRuleParameter ruleParameterObj = (ScheduleRuleParameter) obj;
			if (ruleParameterObj.getId() == null || getId() == null
					|| ruleParameterObj.getId() == DEFAULT_ID || getId() == DEFAULT_ID) {
				return super.equals(obj);
			} else {
				return ruleParameterObj.getId().equals(getId());
			}
		} else {
			return false;
		}
	}

	// For a non-default id the hash is id * 8 + 104, e.g. id 5 gives 144; an unset id or id 0 uses
	// the identity hash, consistent with equals.
	@Override
	public int hashCode() {
		long hash = (id == null ? DEFAULT_ID : id) * HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR;
		int hashCode = new Long(hash).hashCode();
		if (id == null || id == DEFAULT_ID) {
			hashCode = super.hashCode();
		}
		return hashCode;
	}

}
