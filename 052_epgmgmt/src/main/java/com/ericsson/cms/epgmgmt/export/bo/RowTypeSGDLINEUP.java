/*
 * Carries one lineup row for XML export: a numeric row id, station, headend, device, TMS channel
 * and service-tier strings, effective and expiration dates, and a list of generic entries. All of
 * them are bound field by field in the propOrder sequence. The extractor fills every field except
 * the generic list, which callers append to through its getter.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Shares the row root name with the other row types, so the element name alone does not mark this
 * as a lineup row.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "RowType_SGD_LINEUP",
        propOrder = {"clrowid", "clstationnum", "clheadendid", "cldevice", "cltmschan", "clservicetier", "cleffectivedate",
                     "clexpirationdate", "clgeneric"})
public class RowTypeSGDLINEUP {

    // Five elements are marked required: CL_ROW_ID, CL_STATION_NUM, CL_HEADEND_ID, CL_TMS_CHAN and
    // CL_SERVICE_TIER; the device and both dates are optional.
    @XmlElement(name = "CL_ROW_ID", required = true)
    protected BigDecimal clrowid;
    @XmlElement(name = "CL_STATION_NUM", required = true)
    protected String clstationnum;
    @XmlElement(name = "CL_HEADEND_ID", required = true)
    protected String clheadendid;
    @XmlElement(name = "CL_DEVICE")
    protected String cldevice;
    @XmlElement(name = "CL_TMS_CHAN", required = true)
    protected String cltmschan;
    @XmlElement(name = "CL_SERVICE_TIER", required = true)
    protected String clservicetier;
    // The dates are XMLGregorianCalendar values so JAXB can write them as XML date text; the
    // extractor converts them from SQL timestamps.
    @XmlElement(name = "CL_EFFECTIVE_DATE")
    protected XMLGregorianCalendar cleffectivedate;
    @XmlElement(name = "CL_EXPIRATION_DATE")
    protected XMLGregorianCalendar clexpirationdate;
    @XmlElement(name = "CL_GENERIC")
    protected List<GenericType> clgeneric;

    public BigDecimal getCLROWID() {
        return clrowid;
    }

    public void setCLROWID(BigDecimal value) {
        this.clrowid = value;
    }

    public String getCLSTATIONNUM() {
        return clstationnum;
    }

    public void setCLSTATIONNUM(String value) {
        this.clstationnum = value;
    }

    public String getCLHEADENDID() {
        return clheadendid;
    }

    public void setCLHEADENDID(String value) {
        this.clheadendid = value;
    }

    public String getCLDEVICE() {
        return cldevice;
    }

    public void setCLDEVICE(String value) {
        this.cldevice = value;
    }

    public String getCLTMSCHAN() {
        return cltmschan;
    }

    public void setCLTMSCHAN(String value) {
        this.cltmschan = value;
    }

    public String getCLSERVICETIER() {
        return clservicetier;
    }

    public void setCLSERVICETIER(String value) {
        this.clservicetier = value;
    }

    public XMLGregorianCalendar getCLEFFECTIVEDATE() {
        return cleffectivedate;
    }

    public void setCLEFFECTIVEDATE(XMLGregorianCalendar value) {
        this.cleffectivedate = value;
    }

    public XMLGregorianCalendar getCLEXPIRATIONDATE() {
        return clexpirationdate;
    }

    public void setCLEXPIRATIONDATE(XMLGregorianCalendar value) {
        this.clexpirationdate = value;
    }

    public List<GenericType> getCLGENERIC() {
        // The list is created on first access, so a row whose getter is never called keeps a null
        // list. There is no setter; callers add items to the returned live list, and each item
        // becomes one CL_GENERIC element.
        if (clgeneric == null) {
            clgeneric = new ArrayList<GenericType>();
        }
        return this.clgeneric;
    }

}
