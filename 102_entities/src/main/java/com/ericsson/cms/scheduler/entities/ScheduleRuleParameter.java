package com.ericsson.cms.scheduler.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

public class ScheduleRuleParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int DEFAULT_ID = 0;

    private static final int HASHCODE_MULTIPLICATION_FACTOR = 8;
    private static final int HASHCODE_ADDITION_FACTOR = 104;

    private Long id;
    private String value;
    private int order;
    /**
     * The owning rule is left out of JSON and XML output through the annotations on getRule.
     */
    private ScheduleRule rule;

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param order
     *            the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @return the rule
     */
    @JsonIgnore
    @XmlTransient
    public ScheduleRule getRule() {
        return rule;
    }

    /**
     * @param rule
     *            the rule to set
     */
    public void setRule(ScheduleRule rule) {
        this.rule = rule;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on id alone: if either id is 0, only the same instance is equal. A null
        // id on either side is treated the same way as 0.
        if (obj instanceof ScheduleRuleParameter) {
            ScheduleRuleParameter ruleParameterObj = (ScheduleRuleParameter) obj;
            // Parameters without an assigned id fall back to identity comparison
            if ((ruleParameterObj.getId() == null) || (getId() == null)
                    || (ruleParameterObj.getId() == DEFAULT_ID) || (getId() == DEFAULT_ID)) {
                return super.equals(obj);
            } else {
                return (ruleParameterObj.getId().longValue() == getId().longValue());
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null id uses the identity hash. For example, id 5 gives 8*5+104 = 144,
        // and Long.hashCode(144) is 144.
        if (id == null) {
            return super.hashCode();
        }
        long hash = (HASHCODE_MULTIPLICATION_FACTOR * id) + HASHCODE_ADDITION_FACTOR;
        int hashCode = new Long(hash).hashCode();
        // Id 0 uses the identity hash, to match the identity comparison in equals.
        if (id == DEFAULT_ID) {
            hashCode = super.hashCode();
        }
        return hashCode;
    }
}
