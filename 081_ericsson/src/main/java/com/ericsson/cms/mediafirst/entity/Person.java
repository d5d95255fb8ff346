/*
 * Holds a person's first, middle and last names, each as a list of PersonName so one name part can
 * be given in several cultures. Jackson ignores unknown properties when reading it.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown =  true)
public class Person {

    private List<PersonName> firstName;
    private List<PersonName> middleName;
    private List<PersonName> lastName;

    /**
     * Getters and Setters
     */

    public List<PersonName> getFirstName() {
        return firstName;
    }

    public void setFirstName(List<PersonName> firstName) {
        this.firstName = firstName;
    }

    public List<PersonName> getMiddleName() {
        return middleName;
    }

    public void setMiddleName(List<PersonName> middleName) {
        this.middleName = middleName;
    }

    public List<PersonName> getLastName() {
        return lastName;
    }

    public void setLastName(List<PersonName> lastName) {
        this.lastName = lastName;
    }

    public Person() {
    }

    /**
     * The three lists are kept by reference and not copied, so later changes to the caller's lists
     * show through here; null arguments are kept as null.
     */
    public Person(List<PersonName> firstName, List<PersonName> middleName, List<PersonName> lastName) {
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

}
