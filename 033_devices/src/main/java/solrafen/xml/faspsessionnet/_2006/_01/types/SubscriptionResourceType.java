/*
 * JAXB bean whose only field is the subscription's ID element, null when the element is absent.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** The subscription the server made. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubscriptionResourceType", propOrder = {"id"})
public class SubscriptionResourceType {
    @XmlElement(name = "ID")
    protected String id;

    public String getId() { return id; }
    public void setId(String value) { this.id = value; }
}
