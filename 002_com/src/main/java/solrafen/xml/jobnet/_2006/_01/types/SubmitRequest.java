/*
 * JAXB root element for a job submit: a required job type and a required definition string,
 * marshalled in that order.
 */
package solrafen.xml.jobnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** JobNET Submit: a job of a type (e.g. Solrafen.IScpTransfer) with its job order XML as definition. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"type", "definition"})
@XmlRootElement(name = "SubmitRequest")
public class SubmitRequest {
    @XmlElement(name = "Type", required = true)
    protected String type;
    // The definition is a plain String, so an XML order document placed here is escaped as text,
    // not embedded as child elements.
    @XmlElement(name = "Definition", required = true)
    protected String definition;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDefinition() { return definition; }
    public void setDefinition(String definition) { this.definition = definition; }
}
