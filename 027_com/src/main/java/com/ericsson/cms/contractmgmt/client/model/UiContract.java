package com.ericsson.cms.contractmgmt.client.model;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class UiContract implements IsSerializable
{
    private Long                          key;
    private UiCopyrightHolder             copyrightHolder;
    private String                        name;
    private String                        creationDate;
    private String                        effectiveDate;
    private String                        expiryDate;
    /**
     * A Long object, so it is null until set, unlike the boolean active below, which starts false.
     */
    private Long                          dealExpiryReminder;
    private boolean                       active;
    private UiContractType                type;
    private List<UiDocument>              uiDocumentList;
    private List<UiContact>               uiContactList;
    /**
     * Nothing in this class sets the contract of the deals stored here, and a new UiDeal starts
     * with its own placeholder UiContract. The caller must therefore link both sides.
     */
    private List<UiDeal>                uiDealsList;
    private List<UiUserDefinedFieldValue> userDefinedFieldsValues;
    private String                        externalId;

    public UiContract()
    {
        copyrightHolder = new UiCopyrightHolder();
    }

    /**
     * Repeats the holder creation instead of calling this(), so any default added to the no-arg
     * constructor must also be added here.
     */
    public UiContract(Long key)
    {
        this.key = key;
        copyrightHolder = new UiCopyrightHolder();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Long getKey()
    {
        return key;
    }

    public void setKey(Long key)
    {
        this.key = key;
    }

    public UiCopyrightHolder getCopyrightHolder()
    {
        return copyrightHolder;
    }

    public void setCopyrightHolder(UiCopyrightHolder copyrightHolder)
    {
        this.copyrightHolder = copyrightHolder;
    }

    public String getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(String creationDate)
    {
        this.creationDate = creationDate;
    }

    public String getEffectiveDate()
    {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate)
    {
        this.effectiveDate = effectiveDate;
    }

    public String getExpiryDate()
    {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public Long getDealExpiryReminder()
    {
        return dealExpiryReminder;
    }

    public void setDealExpiryReminder(Long dealExpiryReminder)
    {
        this.dealExpiryReminder = dealExpiryReminder;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public UiContractType getType()
    {
        return type;
    }

    public void setType(UiContractType type)
    {
        this.type = type;
    }

    /**
     * Returns the stored list itself, which may be null; changes made through it alter this
     * contract.
     */
    public List<UiDocument> getUiDocumentList()
    {
        return uiDocumentList;
    }

    public void setUiDocumentList(List<UiDocument> uiDocumentList)
    {
        this.uiDocumentList = uiDocumentList;
    }

    public List<UiContact> getUiContactList()
    {
        return uiContactList;
    }

    public void setUiContactList(List<UiContact> uiContactList)
    {
        this.uiContactList = uiContactList;
    }

    public List<UiUserDefinedFieldValue> getUserDefinedFieldsValues()
    {
        return userDefinedFieldsValues;
    }

    public void setUserDefinedFieldsValues(List<UiUserDefinedFieldValue> userDefinedFieldsValues)
    {
        this.userDefinedFieldsValues = userDefinedFieldsValues;
    }

    public List<UiDeal> getUiDealsList()
    {
        return uiDealsList;
    }

    public void setUiDealsList(List<UiDeal> uiDealsList)
    {
        this.uiDealsList = uiDealsList;
    }

    public String getExternalId()
    {
        return externalId;
    }

    public void setExternalId(String externalId)
    {
        this.externalId = externalId;
    }
}
