/*
 * Maps one r element whose three attributes u, op and ew are held unparsed as strings. JAXB fills
 * them through the fields, the accessors expose them to other code, and toString joins all three
 * on one line.
 */
package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "r")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDVBUrnLineup extends GlfChannelLineupType {

    /**
     * Read from attribute u; stays null when the attribute is absent.
     */
    @XmlAttribute(name = "u")
    private String urn;
    /**
     * Uses the same op attribute name as GlfDVBLineup, but each class binds it on its own.
     */
    @XmlAttribute(name = "op")
    private String orbitalPosition;
    /**
     * Kept as text from attribute ew, not checked against any set of values.
     */
    @XmlAttribute(name = "ew")
    private String orbitalOrientation;

    /**
     * @return the urn
     */
    public String getUrn() {
        return urn;
    }

    /**
     * @param urn
     *            the urn to set
     */
    public void setUrn(final String urn) {
        this.urn = urn;
    }

    /**
     * @return the orbitalPosition
     */
    public String getOrbitalPosition() {
        return orbitalPosition;
    }

    /**
     * @param orbitalPosition
     *            the orbitalPosition to set
     */
    public void setOrbitalPosition(final String orbitalPosition) {
        this.orbitalPosition = orbitalPosition;
    }

    /**
     * @return the orbitalOrientation
     */
    public String getOrbitalOrientation() {
        return orbitalOrientation;
    }

    /**
     * @param orbitalOrientation
     *            the orbitalOrientation to set
     */
    public void setOrbitalOrientation(final String orbitalOrientation) {
        this.orbitalOrientation = orbitalOrientation;
    }

    @Override
    public String toString() {
        return "GlfDVBUrnLineup [urn=" + urn + ", orbitalPosition=" + orbitalPosition + ", orbitalOrientation="
                + orbitalOrientation + "]";
    }
}
