/*
 * Holds a contact's name, email and three phone numbers with a nullable notify flag, and can tell
 * whether a row holds no text at all.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A contact person of a copyright holder, contract or deal.
 */
public class UiContact implements IsSerializable {

    private Long key;
    private String name;
    private String email;
    private String phoneWork;
    private String phoneOffice;
    private String phoneMobile;
    /**
     * Boxed Boolean, so null means unset; isEmpty does not look at it.
     */
    private Boolean notify;

    public UiContact() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneWork() {
        return phoneWork;
    }

    public void setPhoneWork(String phoneWork) {
        this.phoneWork = phoneWork;
    }

    public String getPhoneOffice() {
        return phoneOffice;
    }

    public void setPhoneOffice(String phoneOffice) {
        this.phoneOffice = phoneOffice;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    /**
     * Returns the boxed flag, so unboxing a null result throws NullPointerException.
     */
    public Boolean isNotify() {
        return notify;
    }

    public void setNotify(Boolean notify) {
        this.notify = notify;
    }

    /** True when no field of the contact is filled in (an empty table row). */
    public boolean isEmpty() {
        // Key and notify are ignored, so a contact with only blank text counts as empty; for
        // example name "  " with every other text field null gives true.
        return blank(name) && blank(email) && blank(phoneWork) && blank(phoneOffice) && blank(phoneMobile);
    }

    private static boolean blank(String s) {
        // trim drops surrounding whitespace, so a value of only spaces counts as blank just like
        // null.
        return s == null || s.trim().length() == 0;
    }
}
