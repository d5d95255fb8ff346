/*
 * Holds a partner: a numeric id, a uuid, a name, a PartnerType, a contact, an email, an expiry
 * value kept as text, and active and alert flags. Besides accessors and a copy constructor it
 * derives two states: isNew from the id and isDeactive from the active flag.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.google.gwt.user.client.rpc.IsSerializable;

public class UIPartner implements IsSerializable
{
    public UIPartner()
    {
    }

    /**
     * Copies the fields of the given partner.
     */
    public UIPartner(UIPartner partner)
    {
        // The id is copied too, so a copy of a saved partner is not new either.
        this.id = partner.id;
        this.uuid = partner.uuid;
        this.name = partner.name;
        this.partnerType = partner.partnerType;
        this.contact = partner.contact;
        this.email = partner.email;
        this.expiredDataDay = partner.expiredDataDay;
        this.active = partner.active;
        this.alert = partner.alert;
    }

    private Long id = 0L;
    private String uuid;
    private String name;
    private PartnerType partnerType;
    private String contact;
    private String email;
    /**
     * The expiry is a String, so it is not checked as a number here.
     */
    private String expiredDataDay;
    private boolean active;
    private boolean alert;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public PartnerType getPartnerType()
    {
        return partnerType;
    }

    public void setPartnerType(PartnerType partnerType)
    {
        this.partnerType = partnerType;
    }

    public String getContact()
    {
        return contact;
    }

    public void setContact(String contact)
    {
        this.contact = contact;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getExpiredDataDay()
    {
        return expiredDataDay;
    }

    public void setExpiredDataDay(String expiredDataDay)
    {
        this.expiredDataDay = expiredDataDay;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isAlert()
    {
        return alert;
    }

    public void setAlert(boolean alert)
    {
        this.alert = alert;
    }

    /**
     * Not saved yet: no id given (a new partner has id 0).
     */
    public boolean isNew()
    {
        // Null is tested before longValue, so this cannot throw: null, 0 and -3 all give true, and
        // 7 gives false.
        return id == null || id.longValue() <= 0;
    }

    public boolean isDeactive()
    {
        // active starts false, so a freshly built partner counts as deactive until setActive(true)
        // is called.
        return !active;
    }
}
