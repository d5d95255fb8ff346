/*
 * JAXB bean holding a host's Address element; the field is null when the element is absent.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** A session end point: its address. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HostType", propOrder = {"address"})
public class HostType {
    @XmlElement(name = "Address")
    protected String address;

    public String getAddress() { return address; }
    public void setAddress(String value) { this.address = value; }
}
