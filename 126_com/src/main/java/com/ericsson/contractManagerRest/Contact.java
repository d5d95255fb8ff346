/*
 * Maps a contact person of the contract manager's XML through JAXB; its details are attributes. It
 * extends DependentResource, so it also carries the inherited id, name and target class.
 */
package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A contact person.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contact", namespace = "http://contracts.example/contractmanager")
public class Contact extends DependentResource {

    /**
     * Plain strings; nothing here checks the format of the email address or the phone numbers.
     */
    @XmlAttribute(name = "email")
    protected String email;
    @XmlAttribute(name = "phoneWork")
    protected String phoneWork;
    @XmlAttribute(name = "phoneOffice")
    protected String phoneOffice;
    @XmlAttribute(name = "phoneMobile")
    protected String phoneMobile;
    /**
     * A null here means the attribute was absent, which is not the same as false.
     */
    @XmlAttribute(name = "notify")
    protected Boolean notify;

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getPhoneWork() {
        return phoneWork;
    }

    public void setPhoneWork(String value) {
        this.phoneWork = value;
    }

    public String getPhoneOffice() {
        return phoneOffice;
    }

    public void setPhoneOffice(String value) {
        this.phoneOffice = value;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public void setPhoneMobile(String value) {
        this.phoneMobile = value;
    }

    /**
     * May return null, so callers must check before unboxing.
     */
    public Boolean isNotify() {
        return notify;
    }

    public void setNotify(Boolean value) {
        this.notify = value;
    }
}
