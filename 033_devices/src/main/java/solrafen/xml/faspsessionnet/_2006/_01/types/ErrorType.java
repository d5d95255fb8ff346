/*
 * JAXB bean for a session error, marshalled as Code then Description in that order.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** A session error: its description. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorType", propOrder = {"code", "description"})
public class ErrorType {
    // A boxed Integer, so a missing Code element stays null rather than reading as 0.
    @XmlElement(name = "Code")
    protected Integer code;

    public Integer getCode() { return code; }
    public void setCode(Integer value) { this.code = value; }

    @XmlElement(name = "Description")
    protected String description;

    public String getDescription() { return description; }
    public void setDescription(String value) { this.description = value; }
}
