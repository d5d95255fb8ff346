/*
 * Describes one clause of a rule. It holds an entity mapping, a UiRuleCompareOperatorEnum, a value
 * type, and both a literal string and a second mapping to compare against. It also holds a join
 * prefix, group, layer and ordering numbers, and ignore-case and negate flags. The only logic is
 * compareTo, which sorts clauses by ordering alone.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.UiConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleCompareOperatorEnum;
import com.google.gwt.user.client.rpc.IsSerializable;

public class UiClause implements IsSerializable, Comparable<UiClause>
{
    private long id;
    private UiEntityMapping entityMapping;
    private UiRuleCompareOperatorEnum uiCompareOperator;
    private UiConditionValueTypeEnum uiConditionValueType;
    private UiRuleClauseJoinPrefixEnum uiJoinPrefix;
    private String compareToLiteralValue;
    private UiEntityMapping compareToMappedValue;
    /**
     * groupNumber, layerNumber and ordering are ints and are 0 until set, so new clauses all share
     * ordering 0.
     */
    private int groupNumber;
    private int layerNumber;
    private int ordering;
    /**
     * Both flags start false.
     */
    private boolean ignoreCase;
    private boolean negate;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public UiEntityMapping getEntityMapping()
    {
        return entityMapping;
    }

    public void setEntityMapping(UiEntityMapping entityMapping)
    {
        this.entityMapping = entityMapping;
    }

    public UiRuleCompareOperatorEnum getUiCompareOperator()
    {
        return uiCompareOperator;
    }

    public void setUiCompareOperator(UiRuleCompareOperatorEnum uiCompareOperator)
    {
        this.uiCompareOperator = uiCompareOperator;
    }

    public UiConditionValueTypeEnum getUiConditionValueType()
    {
        return uiConditionValueType;
    }

    public void setUiConditionValueType(UiConditionValueTypeEnum uiConditionValueType)
    {
        this.uiConditionValueType = uiConditionValueType;
    }

    public UiRuleClauseJoinPrefixEnum getUiJoinPrefix()
    {
        return uiJoinPrefix;
    }

    public void setUiJoinPrefix(UiRuleClauseJoinPrefixEnum uiJoinPrefix)
    {
        this.uiJoinPrefix = uiJoinPrefix;
    }

    public String getCompareToLiteralValue()
    {
        return compareToLiteralValue;
    }

    public void setCompareToLiteralValue(String compareToLiteralValue)
    {
        this.compareToLiteralValue = compareToLiteralValue;
    }

    public UiEntityMapping getCompareToMappedValue()
    {
        return compareToMappedValue;
    }

    public void setCompareToMappedValue(UiEntityMapping compareToMappedValue)
    {
        this.compareToMappedValue = compareToMappedValue;
    }

    public int getGroupNumber()
    {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber)
    {
        this.groupNumber = groupNumber;
    }

    public int getLayerNumber()
    {
        return layerNumber;
    }

    public void setLayerNumber(int layerNumber)
    {
        this.layerNumber = layerNumber;
    }

    public int getOrdering()
    {
        return ordering;
    }

    public void setOrdering(int ordering)
    {
        this.ordering = ordering;
    }

    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
    }

    public boolean isNegate()
    {
        return negate;
    }

    public void setNegate(boolean negate)
    {
        this.negate = negate;
    }

    /**
     * Clauses sort by their ordering, the order in which the rule lists them.
     */
    public int compareTo(UiClause other)
    {
        // Compares with < and == rather than subtracting, so extreme values cannot overflow:
        // ordering Integer.MIN_VALUE against 1 still gives -1. For example, 3 against 5 gives -1
        // and 5 against 5 gives 0. groupNumber and layerNumber are ignored, so clauses with equal
        // ordering compare as 0 whatever their group, and a stable sort such as Collections.sort
        // keeps their input order.
        return ordering < other.ordering ? -1 : (ordering == other.ordering ? 0 : 1);
    }
}
