/*
 * Mutable holder for the details of one name: an ID, three optional GlfElementItem fields, a list
 * of pf strings and a list of role value items. Both lists start empty and grow through the add
 * methods, which append to whatever list is currently set.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

import com.google.common.collect.Lists;

import java.util.List;

public class GlfNameElementValue {
    private GlfElementItem birthDate;
    private GlfElementItem placeofBirth;
    private GlfElementItem biography;
    private String nameID;

    /**
     * Created empty so that addPfItem and addRoleValueItem work on a new instance. After the
     * matching setter is given null, those add methods throw NullPointerException.
     */
    private List<String> pfs = Lists.newArrayList();
    private List<GlfElementItem> roleValues = Lists.newArrayList();

    public GlfElementItem getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(GlfElementItem birthDate) {
        this.birthDate = birthDate;
    }

    public GlfElementItem getPlaceofBirth() {
        return placeofBirth;
    }

    public void setPlaceofBirth(GlfElementItem placeofBirth) {
        this.placeofBirth = placeofBirth;
    }

    public GlfElementItem getBiography() {
        return biography;
    }

    public void setBiography(GlfElementItem biography) {
        this.biography = biography;
    }

    /**
     * Appends without checking for duplicates or nulls, so the same item added twice appears
     * twice.
     */
    public void addPfItem(String Item) {
        this.pfs.add(Item);
    }

    public void addRoleValueItem(GlfElementItem Item) {
        this.roleValues.add(Item);
    }

    public List<String> getPfs() {
        return pfs;
    }

    /**
     * Replaces the list reference itself, so later addPfItem calls write into the caller's list.
     */
    public void setPfs(List<String> pfs) {
        this.pfs = pfs;
    }

    public List<GlfElementItem> getRoleValues() {
        return roleValues;
    }

    public void setRoleValues(List<GlfElementItem> roleValues) {
        this.roleValues = roleValues;
    }

    public String getNameID() {
        return nameID;
    }

    public void setNameID(String nameID) {
        this.nameID = nameID;
    }

}
