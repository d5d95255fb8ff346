package com.ericsson.cms.scheduler.entities;

import java.util.Date;
import java.util.List;

/**
 * A schedule rule with a type and an ordered list of parameters whose meaning depends on that
 * type.
 */
@SuppressWarnings({"PMD.AvoidDuplicateLiterals", "PMD.OverrideBothEqualsAndHashcode"})
public class ScheduleRule {

	public static final int DEFAULT_ID = 0;
	private static final int HASHCODE_MULTIPLICATION_FACTOR = 7;
	private static final int HASHCODE_ADDITION_FACTOR = 103;

	private Long id;
	private Date startDate;
	private Date endDate;
	private ScheduleRuleType type;
	private List<ScheduleRuleParameter> params;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public ScheduleRuleType getType() {
		return type;
	}

	public void setType(ScheduleRuleType type) {
		this.type = type;
	}

	public List<ScheduleRuleParameter> getParams() {
		return params;
	}

	// Each parameter is pointed back at this rule, so the back-reference stays consistent whenever
	// the list is replaced.
	public void setParams(List<ScheduleRuleParameter> params) {
		this.params = params;
		if (params!=null) {
			for (ScheduleRuleParameter param : params) {
				param.setRule(this);
			}
		}
	}
	
	// Looks parameters up by their order value rather than list position; returns null when no
	// parameter has that order.
	public ScheduleRuleParameter getParam(int order) {
		for (int i=0; i<params.size(); i++)
			if (params.get(i).getOrder() == order)
				return params.get(i);
		return null;
	}
	
	// Rules with a real id compare by id; if either side has no id or the default id 0, identity
	// comparison is used.
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ScheduleRule) {
			ScheduleRule ruleObj = (ScheduleRule) obj;
			if (ruleObj.getId() == null || getId() == null || ruleObj.getId() == DEFAULT_ID || getId() == DEFAULT_ID) {
				return super.equals(obj);
			} else {
				return ruleObj.getId().equals(getId());
			}
		} else {
			return false;
		}
	}

	// For a non-default id the hash is id * 7 + 103, e.g. id 5 gives 138; a null id or id 0 falls
	// back to the identity hash to match equals.
	@Override
	public int hashCode() {
		long hash = id == null ? 0 : id * HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR;
		int hashCode = new Long(hash).hashCode();
		if (id == null || id == DEFAULT_ID) {
			hashCode = super.hashCode();
		}
		return hashCode;
	}

}
