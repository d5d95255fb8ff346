/*
 * Holds one revenue share row of pricing terms, written entirely as XML attributes: a currency, a
 * from and to date range, and penalty, percentage and threshold figures. Nothing here checks that
 * from comes before to or relates the threshold to the percentage.
 */
package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A revenue share row.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "revenueShare", namespace = "http://contracts.example/contractmanager")
public class RevenueShare {

    @XmlAttribute(name = "currency")
    protected String currency;
    /**
     * Marked as xs:date for the schema; from and to are two independent attributes, and either one
     * may be null.
     */
    @XmlAttribute(name = "from")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar from;
    @XmlAttribute(name = "to")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar to;
    /**
     * Penalty, percentage and threshold are boxed, so null means the attribute is absent; this
     * class does not fix the scale of percentage, for example whether 15 or 0.15 means fifteen
     * percent.
     */
    @XmlAttribute(name = "penalty")
    protected Float penalty;
    @XmlAttribute(name = "percentage")
    protected Float percentage;
    @XmlAttribute(name = "threshold")
    protected Float threshold;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String value) {
        this.currency = value;
    }

    public XMLGregorianCalendar getFrom() {
        return from;
    }

    public void setFrom(XMLGregorianCalendar value) {
        this.from = value;
    }

    public XMLGregorianCalendar getTo() {
        return to;
    }

    public void setTo(XMLGregorianCalendar value) {
        this.to = value;
    }

    public Float getPenalty() {
        return penalty;
    }

    public void setPenalty(Float value) {
        this.penalty = value;
    }

    public Float getPercentage() {
        return percentage;
    }

    public void setPercentage(Float value) {
        this.percentage = value;
    }

    public Float getThreshold() {
        return threshold;
    }

    public void setThreshold(Float value) {
        this.threshold = value;
    }
}
