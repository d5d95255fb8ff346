/*
 * Holds a channel lineup document as JAXB binds it: the root element channellineups with one list
 * per lineup kind. Each list is filled from repeated child elements whose one-letter name picks
 * the class, such as a for GlfAnalogChannelLineup and r for GlfDVBUrnLineup. JAXB reads and writes
 * the fields directly, so the getters and setters are for other code, which sees and replaces the
 * same lists JAXB fills. Every list starts empty rather than null.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import com.ericsson.cms.epgmgmt.glf.entity.channellineups.GlfATSCLineup;
import com.ericsson.cms.epgmgmt.glf.entity.channellineups.GlfAnalogChannelLineup;
import com.ericsson.cms.epgmgmt.glf.entity.channellineups.GlfAnalogSatelliteChannelLineup;
import com.ericsson.cms.epgmgmt.glf.entity.channellineups.GlfDVBLineup;
import com.ericsson.cms.epgmgmt.glf.entity.channellineups.GlfDVBUrnLineup;
import com.ericsson.cms.epgmgmt.glf.entity.channellineups.GlfMstvUrnLineupExtensions;
import com.ericsson.cms.epgmgmt.glf.entity.channellineups.GlfUnmappedLineup;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Under FIELD access every non-static, non-transient field becomes a child element whether
 * annotated or not, and the package-level schema places these elements in the package namespace.
 */
@XmlRootElement(name = "channellineups")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfchannelLineups {
    /**
     * Each a child is unmarshalled into one GlfAnalogChannelLineup and appended, so document order
     * is kept; marshalling writes one a element per entry and none when the list is empty.
     */
    @XmlElement(name = "a")
    private List<GlfAnalogChannelLineup> glfAnalogChannelLineupList = Lists.newArrayList();
    @XmlElement(name = "s")
    private List<GlfAnalogSatelliteChannelLineup> glfAnalogSatelliteChannelLineupList = Lists.newArrayList();
    @XmlElement(name = "t")
    private List<GlfATSCLineup> glfATSCLineupList = Lists.newArrayList();
    @XmlElement(name = "d")
    private List<GlfDVBLineup> glfDVBLineupList = Lists.newArrayList();
    @XmlElement(name = "r")
    private List<GlfDVBUrnLineup> glfDVBUrnLineupList = Lists.newArrayList();
    private List<GlfMstvUrnLineupExtensions> glfMstvUrnLineupExtensionsList = Lists.newArrayList();
    /**
     * Entries are GlfUnmappedLineup, which adds no attributes, so each u element keeps only what
     * GlfChannelLineupType binds.
     */
    @XmlElement(name = "u")
    private List<GlfUnmappedLineup> glfUnmappedLineupList = Lists.newArrayList();

    /**
     * @return the glfAnalogChannelLineupList
     */
    public List<GlfAnalogChannelLineup> getGlfAnalogChannelLineupList() {
        // Returns the live list, not a copy, so adding to it changes what is later marshalled.
        return glfAnalogChannelLineupList;
    }

    /**
     * @param glfAnalogChannelLineupList
     *            the glfAnalogChannelLineupList to set
     */
    public void setGlfAnalogChannelLineupList(final List<GlfAnalogChannelLineup> glfAnalogChannelLineupList) {
        // Stores the caller's list itself; passing null makes the getter return null and
        // marshalling write no a elements.
        this.glfAnalogChannelLineupList = glfAnalogChannelLineupList;
    }

    /**
     * @return the glfAnalogSatelliteChannelLineupList
     */
    public List<GlfAnalogSatelliteChannelLineup> getGlfAnalogSatelliteChannelLineupList() {
        return glfAnalogSatelliteChannelLineupList;
    }

    /**
     * @param glfAnalogSatelliteChannelLineupList
     *            the glfAnalogSatelliteChannelLineupList to set
     */
    public void setGlfAnalogSatelliteChannelLineupList(
            final List<GlfAnalogSatelliteChannelLineup> glfAnalogSatelliteChannelLineupList) {
        this.glfAnalogSatelliteChannelLineupList = glfAnalogSatelliteChannelLineupList;
    }

    /**
     * @return the glfATSCLineupList
     */
    public List<GlfATSCLineup> getGlfATSCLineupList() {
        return glfATSCLineupList;
    }

    /**
     * @param glfATSCLineupList
     *            the glfATSCLineupList to set
     */
    public void setGlfATSCLineupList(final List<GlfATSCLineup> glfATSCLineupList) {
        this.glfATSCLineupList = glfATSCLineupList;
    }

    /**
     * @return the glfDVBLineupList
     */
    public List<GlfDVBLineup> getGlfDVBLineupList() {
        return glfDVBLineupList;
    }

    /**
     * @param glfDVBLineupList
     *            the glfDVBLineupList to set
     */
    public void setGlfDVBLineupList(final List<GlfDVBLineup> glfDVBLineupList) {
        this.glfDVBLineupList = glfDVBLineupList;
    }

    /**
     * @return the glfDVBUrnLineupList
     */
    public List<GlfDVBUrnLineup> getGlfDVBUrnLineupList() {
        return glfDVBUrnLineupList;
    }

    /**
     * @param glfDVBUrnLineupList
     *            the glfDVBUrnLineupList to set
     */
    public void setGlfDVBUrnLineupList(final List<GlfDVBUrnLineup> glfDVBUrnLineupList) {
        this.glfDVBUrnLineupList = glfDVBUrnLineupList;
    }

    /**
     * @return the glfMstvUrnLineupExtensionsList
     */
    public List<GlfMstvUrnLineupExtensions> getGlfMstvUrnLineupExtensionsList() {
        return glfMstvUrnLineupExtensionsList;
    }

    /**
     * @param glfMstvUrnLineupExtensionsList
     *            the glfMstvUrnLineupExtensionsList to set
     */
    public void setGlfMstvUrnLineupExtensionsList(
            final List<GlfMstvUrnLineupExtensions> glfMstvUrnLineupExtensionsList) {
        this.glfMstvUrnLineupExtensionsList = glfMstvUrnLineupExtensionsList;
    }

    /**
     * @return the glfUnmappedLineupList
     */
    public List<GlfUnmappedLineup> getGlfUnmappedLineupList() {
        return glfUnmappedLineupList;
    }

    /**
     * @param glfUnmappedLineupList
     *            the glfUnmappedLineupList to set
     */
    public void setGlfUnmappedLineupList(final List<GlfUnmappedLineup> glfUnmappedLineupList) {
        this.glfUnmappedLineupList = glfUnmappedLineupList;
    }
}
