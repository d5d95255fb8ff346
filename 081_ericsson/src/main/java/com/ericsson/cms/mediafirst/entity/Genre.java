/*
 * Jackson bean that skips unknown properties on read and leaves out a null name on write.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * A MediaFirst genre: its name per culture.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Genre {

    private List<CulturedString> name;

    public Genre() {
    }

    /**
     * Stores the given list as it is, so later changes to that list by the caller show in the
     * genre.
     */
    public Genre(List<CulturedString> name) {
        this.name = name;
    }

    public List<CulturedString> getName() {
        return name;
    }

    public void setName(List<CulturedString> name) {
        this.name = name;
    }
}
