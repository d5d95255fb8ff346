package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ATSC lineup element t. Its attribute names are single letters or pairs that clash with element
 * names elsewhere, so read them per class.
 */
@XmlRootElement(name = "t")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfATSCLineup extends GlfChannelLineupType {
    /**
     * Attribute t here is the tsid, while in the analog classes the same name holds a tuner
     * position.
     */
    @XmlAttribute(name = "t")
    private String tsid;
    @XmlAttribute(name = "ph")
    private String physicalChannel;
    /**
     * Attributes m and r hold the major and minor channel numbers. All values stay as strings, so
     * no number check happens when reading.
     */
    @XmlAttribute(name = "m")
    private String majorChannel;
    @XmlAttribute(name = "r")
    private String minorChannel;
    @XmlAttribute(name = "cf")
    private String carrierFrequency;
    @XmlAttribute(name = "p")
    private String channelPreset;
    @XmlAttribute(name = "s")
    private String sourceId;

    /**
     * @return the tsid
     */
    public String getTsid() {
        return tsid;
    }

    /**
     * @param tsid
     *            the tsid to set
     */
    public void setTsid(final String tsid) {
        this.tsid = tsid;
    }

    /**
     * @return the physicalChannel
     */
    public String getPhysicalChannel() {
        return physicalChannel;
    }

    /**
     * @param physicalChannel
     *            the physicalChannel to set
     */
    public void setPhysicalChannel(final String physicalChannel) {
        this.physicalChannel = physicalChannel;
    }

    /**
     * @return the majorChannel
     */
    public String getMajorChannel() {
        return majorChannel;
    }

    /**
     * @param majorChannel
     *            the majorChannel to set
     */
    public void setMajorChannel(final String majorChannel) {
        this.majorChannel = majorChannel;
    }

    /**
     * @return the minorChannel
     */
    public String getMinorChannel() {
        return minorChannel;
    }

    /**
     * @param minorChannel
     *            the minorChannel to set
     */
    public void setMinorChannel(final String minorChannel) {
        this.minorChannel = minorChannel;
    }

    /**
     * @return the carrierFrequency
     */
    public String getCarrierFrequency() {
        return carrierFrequency;
    }

    /**
     * @param carrierFrequency
     *            the carrierFrequency to set
     */
    public void setCarrierFrequency(final String carrierFrequency) {
        this.carrierFrequency = carrierFrequency;
    }

    /**
     * @return the channelPreset
     */
    public String getChannelPreset() {
        return channelPreset;
    }

    /**
     * @param channelPreset
     *            the channelPreset to set
     */
    public void setChannelPreset(final String channelPreset) {
        this.channelPreset = channelPreset;
    }

    /**
     * @return the sourceId
     */
    public String getSourceId() {
        return sourceId;
    }

    /**
     * @param sourceId
     *            the sourceId to set
     */
    public void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public String toString() {
        // Lists every mapped attribute, printing null for any that were absent.
        return "GlfATSCLineup [tsid=" + tsid + ", physicalChannel=" + physicalChannel + ", majorChannel="
                + majorChannel + ", minorChannel=" + minorChannel + ", carrierFrequency=" + carrierFrequency
                + ", channelPreset=" + channelPreset + ", sourceId=" + sourceId + "]";
    }
}
