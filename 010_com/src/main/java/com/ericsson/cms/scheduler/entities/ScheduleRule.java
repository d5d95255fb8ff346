/*
 * Describes when a job runs: a start and end date, a rule type and a list of parameters, each of
 * which points back to the rule. setParams wires that back reference, and getParam finds a
 * parameter by its order value. Two rules with the same nonzero id are equal; otherwise a rule
 * equals only itself, and hashCode follows the same split.
 */
package com.ericsson.cms.scheduler.entities;

import java.util.Date;
import java.util.List;

public class ScheduleRule {
    /**
     * Like null, this id value means the rule has no identity of its own in equals and hashCode.
     */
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

    public void setParams(List<ScheduleRuleParameter> params) {
        // Sets the rule on each parameter before the list is stored. Parameters added later
        // through the list from getParams do not get this back reference, and a null list is
        // stored as is.
        if(params != null){
            for(ScheduleRuleParameter param : params){
                param.setRule(this);
            }
        }
        
        this.params = params;
    }

    /**
     * Matches on each parameter's order field, not its list position, and returns the first match
     * or null. For params holding orders 2 and 1, getParam(1) returns the second element. Throws
     * NullPointerException if params was never set.
     */
    public ScheduleRuleParameter getParam(int i) {
        for (int j=0; j < params.size(); j++) {
            if (params.get(j).getOrder() == i) {
                return params.get(j);
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScheduleRule) {
            ScheduleRule other = (ScheduleRule) obj;
            // A rule with a null id or id 0 is equal only to itself.
            if (other.getId() == null || this.getId() == null
                    || other.getId().longValue() == DEFAULT_ID || this.getId().longValue() == DEFAULT_ID) {
                return super.equals(obj);
            } else {
                return (other.getId().longValue() == this.getId().longValue());
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // For example, id 2 gives 2 * 7 + 103 = 117; a null id uses the identity hash, as id 0 does.
        if (this.id == null) {
            return super.hashCode();
        }
        long hash = this.id * HASHCODE_MULTIPLICATION_FACTOR + HASHCODE_ADDITION_FACTOR;
        int code = new Long(hash).hashCode();
        if (this.id.longValue()== DEFAULT_ID) {
            return super.hashCode();
        }
        return code;
    }
}
