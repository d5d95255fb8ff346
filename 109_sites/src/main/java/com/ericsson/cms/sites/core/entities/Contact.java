/*
 * A contact holder whose three values can be set only through the constructor, since the class has
 * no setters.
 */
package com.ericsson.cms.sites.core.entities;

/**
 * Contact person of a {@link SitePartner}; every field may be null.
 */
public class Contact {

    private String firstName;
    private String lastName;
    private String email;

    /**
     * Leaves every field null.
     */
    public Contact() {
    }

    public Contact(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
