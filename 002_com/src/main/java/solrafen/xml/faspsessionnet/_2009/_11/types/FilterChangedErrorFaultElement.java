/*
 * Binds the root element of a fault detail that carries one optional Description element.
 */
package solrafen.xml.faspsessionnet._2009._11.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The fault the server answers when a filter changed between calls. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"description"})
@XmlRootElement(name = "FilterChangedErrorFaultElement")
public class FilterChangedErrorFaultElement {
    // The empty type name makes the type anonymous, declared inline in the
    // FilterChangedErrorFaultElement root.
    @XmlElement(name = "Description")
    protected String description;

    public String getDescription() { return description; }
    public void setDescription(String value) { this.description = value; }
}
