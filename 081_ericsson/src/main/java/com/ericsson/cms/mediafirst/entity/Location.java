/*
 * Describes a location as a JSON payload, with name, address, description, city, state and country
 * held as CulturedString lists. Besides the list setters, two-argument setters add one
 * culture-tagged entry to the matching list through setCulturedString. Repeated calls with
 * different cultures therefore build multi-culture lists. Null fields are dropped on write and
 * unknown properties are ignored on read.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown =  true)
public class Location {

    private String externalId;
    private List<CulturedString> name;
    private List<CulturedString> address;
    private List<CulturedString> description;
    private List<CulturedString> city;
    private List<CulturedString> state;
    private List<CulturedString> country;
    private String ownerId;
    private String locationType;

    public Location() {}


    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public List<CulturedString> getName() {
        return name;
    }

    public void setName(List<CulturedString> name) {
        this.name = name;
    }

    public List<CulturedString> getAddress() {
        return address;
    }

    public void setAddress(List<CulturedString> address) {
        this.address = address;
    }

    public List<CulturedString> getDescription() {
        return description;
    }

    public void setDescription(List<CulturedString> description) {
        this.description = description;
    }

    public List<CulturedString> getCity() {
        return city;
    }

    public void setCity(List<CulturedString> city) {
        this.city = city;
    }

    public List<CulturedString> getState() {
        return state;
    }

    public void setState(List<CulturedString> state) {
        this.state = state;
    }

    public List<CulturedString> getCountry() {
        return country;
    }

    public void setCountry(List<CulturedString> country) {
        this.country = country;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }


    /**
     * extra util methods to set CulturedStrings
     *
     * @param culture
     * @param locationName
     */
    public void setName(String culture, String locationName) {
        // The current list is passed in, so the new entry is added to what is already there
        // instead of replacing it. The five setters below work the same way for their own fields.
        this.setName(setCulturedString(culture, locationName, name));
    }
    public void setAddress(String culture, String locationAddress) {
        this.setAddress(setCulturedString(culture, locationAddress, address));
    }
    public void setDescription(String culture, String locationDescription) {
        this.setDescription(setCulturedString(culture, locationDescription, description));
    }
    public void setCity(String culture, String locationCity) {
        this.setCity(setCulturedString(culture, locationCity, city));
    }
    public void setState(String culture, String locationState) {
        this.setState(setCulturedString(culture, locationState, state));
    }
    public void setCountry(String culture, String locationCountry) {
        this.setCountry(setCulturedString(culture, locationCountry, country));
    }

    /**
     * Returns the list unchanged, possibly still null, when value is null or empty. Otherwise it
     * creates the list if needed and adds an entry in place, so a list handed in earlier through a
     * list setter is changed too. There is no duplicate check. Example: with name null,
     * setName("de-de", "Halle") gives [{de-de, Halle}]. A later setName("en-us", "Hall") makes two
     * entries, and setName("de-de", "") leaves the list as it was.
     */
    public List<CulturedString> setCulturedString(String culture, String value, List<CulturedString> culturedStrings) {
        if (value != null && !value.isEmpty()) {
            if (null == culturedStrings) {
                // The list is created only when there is a value to add, which keeps unused fields
                // null and out of the JSON.
                culturedStrings = new ArrayList<>();
            }
            culturedStrings.add(new CulturedString(culture, value));
        }
        return culturedStrings;
    }

}
