/*
 * Holds one mapping between a field that the rule screens show and the database table and column
 * behind it, as a GWT RPC value object with a getter and setter per field. Besides the main column
 * it carries two alternate column names with their values, the data type and maximum length, the
 * display order and name, and flags for whether the field may serve as a criterion or a predicate
 * and whether a rule already uses it. clone gives a field-by-field copy that can be edited without
 * touching the original.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.UiEntityMappingDataTypeEnum;
import com.google.gwt.user.client.rpc.IsSerializable;

public class UiEntityMapping implements IsSerializable
{
    /**
     * No-argument constructor, which GWT RPC needs to rebuild the object after transfer; id stays
     * null, partnerId and the numbers stay 0, and the flags stay false.
     */
    public UiEntityMapping()
    {
    }

    /**
     * The primitive id is boxed into the Long field; every other field keeps its default.
     */
    public UiEntityMapping(long id)
    {
        this.id = id;
    }

    /**
     * Boxed so that null can mean no id assigned, which the no-argument constructor leaves;
     * partnerId by contrast is primitive and is 0 until set.
     */
    private Long id;
    private long partnerId;
    private String name;
    private String displayName;
    /**
     * Kept apart from displayName, so one can change while the other keeps its value; it is
     * written only through setOriginalDisplayname and clone.
     */
    private String originalDisplayName;
    private int displayOrder;
    private String tableName;
    private String columnName;
    private String altColumnName1;
    private String altColumnName2;
    private String altColumnValue1;
    private String altColumnValue2;
    private UiEntityMappingDataTypeEnum dataType;
    private int maxLength;
    private boolean allowAsCriteria;
    private boolean allowAsPredicate;
    private boolean alreadyUsedInTheRule;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public long getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(long partnerId)
    {
        this.partnerId = partnerId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getOriginalDisplayName()
    {
        return originalDisplayName;
    }

    public void setOriginalDisplayname(String originalDisplayName)
    {
        this.originalDisplayName = originalDisplayName;
    }

    public int getDisplayOrder()
    {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.displayOrder = displayOrder;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    public String getAltColumnName1()
    {
        return altColumnName1;
    }

    public void setAltColumnName1(String altColumnName1)
    {
        this.altColumnName1 = altColumnName1;
    }

    public String getAltColumnName2()
    {
        return altColumnName2;
    }

    public void setAltColumnName2(String altColumnName2)
    {
        this.altColumnName2 = altColumnName2;
    }

    public String getAltColumnValue1()
    {
        return altColumnValue1;
    }

    public void setAltColumnValue1(String altColumnValue1)
    {
        this.altColumnValue1 = altColumnValue1;
    }

    public String getAltColumnValue2()
    {
        return altColumnValue2;
    }

    public void setAltColumnValue2(String altColumnValue2)
    {
        this.altColumnValue2 = altColumnValue2;
    }

    public UiEntityMappingDataTypeEnum getDataType()
    {
        return dataType;
    }

    public void setDataType(UiEntityMappingDataTypeEnum dataType)
    {
        this.dataType = dataType;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }

    public boolean isAllowAsCriteria()
    {
        return allowAsCriteria;
    }

    public void setAllowAsCriteria(boolean allowAsCriteria)
    {
        this.allowAsCriteria = allowAsCriteria;
    }

    public boolean isAllowAsPredicate()
    {
        return allowAsPredicate;
    }

    public void setAllowAsPredicate(boolean allowAsPredicate)
    {
        this.allowAsPredicate = allowAsPredicate;
    }

    public boolean isAlreadyUsedInTheRule()
    {
        return alreadyUsedInTheRule;
    }

    public void setAlreadyUsedInTheRule(boolean alreadyUsedInTheRule)
    {
        this.alreadyUsedInTheRule = alreadyUsedInTheRule;
    }

    /** A copy of this mapping (GWT has no Object.clone, so each field is copied). */
    public UiEntityMapping clone()
    {
        // A covariant override of Object.clone that never calls super.clone, so the class need not
        // be Cloneable and no CloneNotSupportedException can arise. Every field is a primitive, a
        // boxed number, a String or an enum constant, all immutable, so the copy shares no mutable
        // state: changing a field of either object leaves the other as it was.
        UiEntityMapping m = new UiEntityMapping();
        m.id = id;
        m.partnerId = partnerId;
        m.name = name;
        m.displayName = displayName;
        m.originalDisplayName = originalDisplayName;
        m.displayOrder = displayOrder;
        m.tableName = tableName;
        m.columnName = columnName;
        m.altColumnName1 = altColumnName1;
        m.altColumnName2 = altColumnName2;
        m.altColumnValue1 = altColumnValue1;
        m.altColumnValue2 = altColumnValue2;
        m.dataType = dataType;
        m.maxLength = maxLength;
        m.allowAsCriteria = allowAsCriteria;
        m.allowAsPredicate = allowAsPredicate;
        m.alreadyUsedInTheRule = alreadyUsedInTheRule;
        // Any field added to the class must also be copied above, or the copy silently keeps that
        // field's default.
        return m;
    }
}
