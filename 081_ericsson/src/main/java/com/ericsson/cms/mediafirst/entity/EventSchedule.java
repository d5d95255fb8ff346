/*
 * Carries an event schedule's external id, localized name, and planned and actual start and end
 * times as a JSON payload. Jackson skips unknown properties on read and null fields on write. The
 * times are kept as plain strings, so nothing here parses or validates them.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EventSchedule {

    private String externalId;
    private List<CulturedString> name;
    /**
     * The actual times are separate from startUtc and endUtc. Each value is stored as given, with
     * no check that a start comes before its end.
     */
    private String actualStartUtc;
    private String actualEndUtc;
    private String startUtc;
    private String endUtc;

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

    public String getActualStartUtc() {
        return actualStartUtc;
    }

    public void setActualStartUtc(String actualStartUtc) {
        this.actualStartUtc = actualStartUtc;
    }

    public String getActualEndUtc() {
        return actualEndUtc;
    }

    public void setActualEndUtc(String actualEndUtc) {
        this.actualEndUtc = actualEndUtc;
    }

    public String getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(String startUtc) {
        this.startUtc = startUtc;
    }

    public String getEndUtc() {
        return endUtc;
    }

    public void setEndUtc(String endUtc) {
        this.endUtc = endUtc;
    }
}
