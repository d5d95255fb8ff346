/*
 * Holds one deal, with its owning contract, type, dates, license reminder and several related
 * lists. Unlike UiContract, every list field starts as an empty ArrayList and the contract starts
 * as a new UiContract. Getters therefore return non-null values until a setter is passed null.
 * Setters store references without copying, so lists handed in or out stay shared with the caller.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UiDeal implements IsSerializable
{
    private Long                          key;
    private UiContract                    contract = new UiContract();
    private String                        name;
    private UiDealType                    type;
    private boolean                       active;
    private String                        creationDate;
    private String                        effectiveDate;
    private String                        expiryDate;
    /**
     * A Long object, so it can be null; nothing here restricts its range.
     */
    private Long                          licenseExpiryReminder;
    /**
     * These lists are initialised at declaration, so they exist whichever constructor runs,
     * including the no-arg one GWT RPC uses before it fills the fields.
     */
    private List<UiContact>               uiContactList       = new ArrayList<UiContact>();
    private List<UiDocument>              uiDocumentList      = new ArrayList<UiDocument>();
    private List<UiLicense>               uiLicenseList       = new ArrayList<UiLicense>();
    private List<UiUserDefinedFieldValue> userDefinedFieldsValues       = new ArrayList<UiUserDefinedFieldValue>();
    private String                        externalId;

    public UiDeal()
    {
    }

    /**
     * The this() call routes through the no-arg constructor, so setup added there also applies to
     * keyed deals; field initialisers run in either case.
     */
    public UiDeal(Long key)
    {
        this();
        this.key = key;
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

    public UiContract getContract()
    {
        return contract;
    }

    public void setContract(UiContract contract)
    {
        this.contract = contract;
    }

    public UiDealType getType()
    {
        return type;
    }

    public void setType(UiDealType type)
    {
        this.type = type;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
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

    public Long getLicenseExpiryReminder()
    {
        return licenseExpiryReminder;
    }

    public void setLicenseExpiryReminder(Long licenseExpiryReminder)
    {
        this.licenseExpiryReminder = licenseExpiryReminder;
    }

    public List<UiContact> getUiContactList()
    {
        return uiContactList;
    }

    public void setUiContactList(List<UiContact> uiContactList)
    {
        this.uiContactList = uiContactList;
    }

    public List<UiDocument> getUiDocumentList()
    {
        return uiDocumentList;
    }

    public void setUiDocumentList(List<UiDocument> uiDocumentList)
    {
        this.uiDocumentList = uiDocumentList;
    }

    public List<UiLicense> getUiLicenseList()
    {
        return uiLicenseList;
    }

    /**
     * Accepts null, after which getUiLicenseList returns null instead of an empty list.
     */
    public void setUiLicenseList(List<UiLicense> uiLicenseList)
    {
        this.uiLicenseList = uiLicenseList;
    }

    public List<UiUserDefinedFieldValue> getUserDefinedFieldsValues()
    {
        return userDefinedFieldsValues;
    }

    public void setUserDefinedFieldsValues(List<UiUserDefinedFieldValue> userDefinedFieldsValues)
    {
        this.userDefinedFieldsValues = userDefinedFieldsValues;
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
