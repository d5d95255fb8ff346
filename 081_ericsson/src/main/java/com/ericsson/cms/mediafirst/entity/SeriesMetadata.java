/*
 * Jackson bean for a series update. Unknown properties are skipped on read. The lists hold names
 * and descriptions per culture, nested genres and roles.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Metadata of a MediaFirst series sent on update; fields left null are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SeriesMetadata {

    /**
     * Series id. When it is null, the field is left out of the body.
     */
    private String id;
    private List<CulturedString> name;
    private List<CulturedString> description;
    private List<CulturedString> sortName;
    /**
     * Each Genre carries its own per-culture names and drops them when they are null.
     */
    private List<Genre> genres;
    /**
     * Boxed, so an unset year stays null and is omitted. A primitive int would always be written,
     * as 0 when unset.
     */
    private Integer startYear;
    /**
     * Same as startYear. Either year can be sent without the other.
     */
    private Integer endYear;
    private List<Role> roles;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<CulturedString> getName() {
        return name;
    }

    public void setName(List<CulturedString> name) {
        this.name = name;
    }

    public List<CulturedString> getDescription() {
        return description;
    }

    public void setDescription(List<CulturedString> description) {
        this.description = description;
    }

    public List<CulturedString> getSortName() {
        return sortName;
    }

    public void setSortName(List<CulturedString> sortName) {
        this.sortName = sortName;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public Integer getStartYear() {
        return startYear;
    }

    public void setStartYear(Integer startYear) {
        this.startYear = startYear;
    }

    public Integer getEndYear() {
        return endYear;
    }

    public void setEndYear(Integer endYear) {
        this.endYear = endYear;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }
}
