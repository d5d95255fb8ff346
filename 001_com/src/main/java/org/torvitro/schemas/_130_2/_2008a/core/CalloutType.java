/*
 * Binds a Callout element that has a message attribute and a list of Address children.
 */
package org.torvitro.schemas._130_2._2008a.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Core:Callout, the addresses a message type is sent to. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CalloutType", propOrder = {"address"})
public class CalloutType {
    @XmlElement(name = "Address", required = true)
    protected List<AddressType> address;
    @XmlAttribute(name = "message")
    protected String message;

    // Creates the list on first access and returns it without copying, so callers add addresses
    // through it, since there is no setter.
    public List<AddressType> getAddress() {
        if (address == null) { address = new ArrayList<AddressType>(); }
        return address;
    }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
