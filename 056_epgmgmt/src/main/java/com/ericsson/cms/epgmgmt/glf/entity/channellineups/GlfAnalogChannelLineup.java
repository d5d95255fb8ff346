/*
 * Maps one a element of a channel lineup. Its three attributes t, cf and p are stored as raw
 * strings with no parsing or checks, and any GlfShareChannel children collect in a list. JAXB
 * fills the fields directly because of FIELD access, and values set through the setters are
 * marshalled back the same way. An absent attribute leaves its field null.
 */
package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "a")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfAnalogChannelLineup extends GlfChannelLineupType {

    /**
     * Kept as String, so a value such as 12 is stored as that text and never checked as a number.
     */
    @XmlAttribute(name = "t")
    private String analogTunerPosition;
    @XmlAttribute(name = "cf")
    private String carrierFrequency;
    @XmlAttribute(name = "p")
    private String channelPreset;
    private List<GlfShareChannel> glfShareChannelList = Lists.newArrayList();

    /**
     * @return the analogTunerPosition
     */
    public String getAnalogTunerPosition() {
        return analogTunerPosition;
    }

    /**
     * @param analogTunerPosition
     *            the analogTunerPosition to set
     */
    public void setAnalogTunerPosition(final String analogTunerPosition) {
        this.analogTunerPosition = analogTunerPosition;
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
     * @return the glfShareChannelList
     */
    public List<GlfShareChannel> getGlfShareChannelList() {
        return glfShareChannelList;
    }

    /**
     * @param glfShareChannelList
     *            the glfShareChannelList to set
     */
    public void setGlfShareChannelList(final List<GlfShareChannel> glfShareChannelList) {
        this.glfShareChannelList = glfShareChannelList;
    }

    /**
     * The list prints through its own toString, giving [] when empty and null when a setter stored
     * null.
     */
    @Override
    public String toString() {
        return "GlfAnalogChannelLineup [analogTunerPosition=" + analogTunerPosition + ", carrierFrequency="
                + carrierFrequency + ", channelPreset=" + channelPreset + ", glfShareChannelList="
                + glfShareChannelList + "]";
    }
}
