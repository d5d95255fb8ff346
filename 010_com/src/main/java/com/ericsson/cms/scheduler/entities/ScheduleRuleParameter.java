/*
 * One value in a ScheduleRule's parameter list, with an order number that ScheduleRule.getParam
 * matches on and a back reference to the rule that owns it. Equality and hashing mirror
 * ScheduleRule: parameters that share a nonzero id are equal, and otherwise a parameter equals
 * only itself.
 */
package com.ericsson.cms.scheduler.entities;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

public class ScheduleRuleParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_ID = 0;
     
    private static final int HASHCODE_MULTIPLICATION_FACTOR = 8;
    private static final int HASHCODE_ADDITION_FACTOR = 104;
    
    private Long id;
    private String value;
    /**
     * This is the value that ScheduleRule.getParam compares its argument with. It defaults to 0,
     * and nothing here keeps it unique within a rule.
     */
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
    
    /**
     * Excluded from JAXB binding, so marshalling a parameter does not follow the link back to its
     * rule, whose list holds the parameter again.
     */
    @XmlTransient
    public ScheduleRule getRule(){
        return rule;
    }
    
    public void setRule(ScheduleRule rule){
        this.rule = rule;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScheduleRuleParameter) {
            ScheduleRuleParameter other = (ScheduleRuleParameter) obj;
            // A parameter with a null id or id 0 equals only itself.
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
        // For example, id 3 gives 3 * 8 + 104 = 128; a null id uses the identity hash, as id 0 does.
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
