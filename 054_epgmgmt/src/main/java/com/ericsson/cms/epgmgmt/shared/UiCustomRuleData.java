/*
 * Describes one custom rule, holding its class, display and global names, description, type and
 * parameter list, and is itself a Result, so it can be returned as an action reply. Every field
 * has a plain getter and setter with no checks, so any field, including the parameter list, may be
 * null. The id keeps its default of -1 until setRuleDataId is called.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiCustomRuleType;

import java.util.List;

/**Data transfer class for custom rule*/
public class UiCustomRuleData implements Result
{

    /**
     * Default id for new rule data
     */
    private long ruleDataId = -1;

    private String ruleClass;

    private String displayName;

    private String ruleDesc;

    private UiCustomRuleType ruleType;

    /**
     * The annotation silences the raw-type warning for UiParameter used without a type argument;
     * the list can hold a mix of parameter subclasses, and the getter returns the stored reference
     * itself.
     */
    @SuppressWarnings("rawtypes")
    private List<? extends UiParameter> params;

    private String globalName;

    public String getGlobalName()
    {
        return globalName;
    }

    public void setGlobalName(String globalName)
    {
        this.globalName = globalName;
    }

    public String getRuleClass()
    {
        return ruleClass;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public List<? extends UiParameter> getParams()
    {
        return params;
    }

    public void setRuleClass(String ruleClass)
    {
        this.ruleClass = ruleClass;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setParams(List<? extends UiParameter> params)
    {
        this.params = params;
    }

    public UiCustomRuleType getRuleType()
    {
        return ruleType;
    }

    public void setRuleType(UiCustomRuleType ruleType)
    {
        this.ruleType = ruleType;
    }

    public String getRuleDesc()
    {
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc)
    {
        this.ruleDesc = ruleDesc;
    }

    /**
     * Returns -1 for rule data whose id has never been set.
     */
    public long getRuleDataId()
    {
        return ruleDataId;
    }

    public void setRuleDataId(long ruleDataId)
    {
        this.ruleDataId = ruleDataId;
    }
}
