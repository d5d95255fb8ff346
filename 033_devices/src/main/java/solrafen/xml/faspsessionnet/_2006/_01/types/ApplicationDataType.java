package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Data the submitter attached to a session; the cookie names the workflow task. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ApplicationDataType", propOrder = {"cookie"})
public class ApplicationDataType {
    @XmlElement(name = "Cookie")
    protected String cookie;

    public String getCookie() { return cookie; }
    public void setCookie(String value) { this.cookie = value; }
}
