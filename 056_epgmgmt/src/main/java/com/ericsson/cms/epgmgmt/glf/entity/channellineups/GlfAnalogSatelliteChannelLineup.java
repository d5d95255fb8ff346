/*
 * Maps one s element with a single attribute, t, stored in analogSatTunerPosition as a string. It
 * declares no children of its own, and toString prints just that value, or null when t was absent.
 */
package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "s")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfAnalogSatelliteChannelLineup extends GlfChannelLineupType {

    /**
     * The name t is reused by other lineup classes; the enclosing element name, not this
     * attribute, decides which class is built.
     */
    @XmlAttribute(name = "t")
    private String analogSatTunerPosition;

    /**
     * @return the analogSatTunerPosition
     */
    public String getAnalogSatTunerPosition() {
        return analogSatTunerPosition;
    }

    /**
     * @param analogSatTunerPosition
     *            the analogSatTunerPosition to set
     */
    public void setAnalogSatTunerPosition(final String analogSatTunerPosition) {
        this.analogSatTunerPosition = analogSatTunerPosition;
    }

    @Override
    public String toString() {
        return "GlfAnalogSatelliteChannelLineup [analogSatTunerPosition=" + analogSatTunerPosition + "]";
    }
}
