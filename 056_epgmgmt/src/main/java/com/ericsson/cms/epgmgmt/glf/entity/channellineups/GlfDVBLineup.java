package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * DVB lineup element d. Nine attributes are all kept as strings, so a missing attribute is null,
 * not zero.
 */
@XmlRootElement(name = "d")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDVBLineup extends GlfChannelLineupType {

    @XmlAttribute(name = "t")
    private String tunerPosition;
    @XmlAttribute(name = "s")
    private String sourceId;
    /**
     * The field name is upper case, so the accessors are getONID and setONID. Under FIELD access
     * the XML name comes only from the annotation, so renaming the field does not change the
     * output.
     */
    @XmlAttribute(name = "o")
    private String ONID;
    @XmlAttribute(name = "pl")
    private String polarisation;
    /**
     * Attributes o, op, pl and cf are distinct names; op is a two-letter name, not o followed by
     * p.
     */
    @XmlAttribute(name = "op")
    private String orbitalPosition;
    @XmlAttribute(name = "cf")
    private String carrierFrequency;
    @XmlAttribute(name = "p")
    private String channelPreset;
    /**
     * m and r use the same attribute names as the ATSC major and minor channel fields, but this
     * class keeps them under neutral field names.
     */
    @XmlAttribute(name = "m")
    private String fieldM;
    @XmlAttribute(name = "r")
    private String fieldR;

    /**
     * @return the tunerPosition
     */
    public String getTunerPosition() {
        return tunerPosition;
    }

    /**
     * @param tunerPosition
     *            the tunerPosition to set
     */
    public void setTunerPosition(final String tunerPosition) {
        this.tunerPosition = tunerPosition;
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

    /**
     * @return the oNID
     */
    public String getONID() {
        return ONID;
    }

    /**
     * @param oNID
     *            the oNID to set
     */
    public void setONID(final String oNID) {
        // Assigns through the bare field name because the parameter is spelled oNID and does not
        // shadow the field.
        ONID = oNID;
    }

    /**
     * @return the polarisation
     */
    public String getPolarisation() {
        return polarisation;
    }

    /**
     * @param polarisation
     *            the polarisation to set
     */
    public void setPolarisation(final String polarisation) {
        this.polarisation = polarisation;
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
     * @return the fieldM
     */
    public String getFieldM() {
        return fieldM;
    }

    /**
     * @param fieldM
     *            the fieldM to set
     */
    public void setFieldM(final String fieldM) {
        this.fieldM = fieldM;
    }

    /**
     * @return the fieldR
     */
    public String getFieldR() {
        return fieldR;
    }

    /**
     * @param fieldR
     *            the fieldR to set
     */
    public void setFieldR(final String fieldR) {
        this.fieldR = fieldR;
    }

    @Override
    public String toString() {
        return "GlfDVBLineup [tunerPosition=" + tunerPosition + ", sourceId=" + sourceId + ", ONID=" + ONID
                + ", polarisation=" + polarisation + ", orbitalPosition=" + orbitalPosition + ", carrierFrequency="
                + carrierFrequency + ", channelPreset=" + channelPreset + ", fieldM=" + fieldM + ", fieldR=" + fieldR
                + "]";
    }
}
