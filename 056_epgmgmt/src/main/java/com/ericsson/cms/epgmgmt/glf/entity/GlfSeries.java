/*
 * Binds a series element whose s children use the same GlfSeriesSeason type as the seasons
 * element, so one class carries both series and season entries. The list starts empty, and the
 * getter returns the live list.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "series")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfSeries {

    @XmlElement(name = "s")
    private List<GlfSeriesSeason> series = new ArrayList<GlfSeriesSeason>();

    /**
     * @return the series
     */
    public List<GlfSeriesSeason> getSeries() {
        return series;
    }

    /**
     * @param series
     *            the series to set
     */
    public void setSeries(List<GlfSeriesSeason> series) {
        this.series = series;
    }
}
