/*
 * JAXB-mapped holder for one series, written by field access as a required SeriesIdentifier
 * element followed by any number of SeriesAttribute elements, in that order.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeriesInformation", propOrder = {
    "seriesIdentifier",
    "seriesAttribute"
})
public class SeriesInformation {
	@XmlElement(name = "SeriesIdentifier", required = true)
    private String seriesIdentifier;
    @XmlElement(name = "SeriesAttribute")
    private List<SeriesAttributeType> seriesAttribute;

    public String getSeriesIdentifier() {
        return seriesIdentifier;
    }

    public void setSeriesIdentifier(final String value) {
        this.seriesIdentifier = value;
    }


    // Creates the list on first read, so this never returns null and items added to the returned
    // list are kept in the object.
    public List<SeriesAttributeType> getSeriesAttribute() {
        if (seriesAttribute == null) {
            seriesAttribute = new ArrayList<SeriesAttributeType>();
        }
        return this.seriesAttribute;
    }
    
    // Replaces the list reference; null is accepted, and the next getSeriesAttribute call then
    // creates a fresh empty list.
    public void setSeriesAttribute(final List<SeriesAttributeType> seriesAttribute) {
    	this.seriesAttribute = seriesAttribute;
    }

}
