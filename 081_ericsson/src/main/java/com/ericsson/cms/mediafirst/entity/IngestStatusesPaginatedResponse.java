/*
 * Wraps one page of ingest status entries together with a skip token. It is bound by JAXB with
 * root element "ingest-queue".
 */
package com.ericsson.cms.mediafirst.entity;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB read and write the private fields directly, so the getters and setters
 * play no part in the XML mapping.
 */
@XmlRootElement(name = "ingest-queue")
@XmlAccessorType(XmlAccessType.FIELD)
public class IngestStatusesPaginatedResponse {

    private List<IngestStatusResponse> titles;
    private String skipToken;

    public List<IngestStatusResponse> getTitles() {
        return titles;
    }

    public void setTitles(List<IngestStatusResponse> titles) {
        this.titles = titles;
    }

    public String getSkipToken() {
        return skipToken;
    }

    public void setSkipToken(String skipToken) {
        this.skipToken = skipToken;
    }

}
