/*
 * JAXB bean for an endpoint reference, marshalled as Address then Action in the order propOrder
 * fixes, each read and written straight through its field.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** An observer endpoint: its address and SOAP action. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EndpointReferenceType", propOrder = {"address", "action"})
public class EndpointReferenceType {
    @XmlElement(name = "Address")
    protected String address;

    public String getAddress() { return address; }
    public void setAddress(String value) { this.address = value; }

    // Either element may be absent, which leaves its field null.
    @XmlElement(name = "Action")
    protected String action;

    public String getAction() { return action; }
    public void setAction(String value) { this.action = value; }
}
