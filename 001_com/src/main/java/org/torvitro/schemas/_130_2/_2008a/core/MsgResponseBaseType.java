/*
 * Adds a status code and the messageRef of the answered request to the base message fields, for
 * responses and acknowledgements.
 */
package org.torvitro.schemas._130_2._2008a.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/** Core:Msg_ResponseBaseType: the status code and the id of the request answered. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlTransient
public abstract class MsgResponseBaseType extends MsgBaseType {
    /**
     * Because the class is XmlTransient, these two fields are folded into each subclass's XML type
     * instead of forming a type of their own.
     */
    @XmlElement(name = "StatusCode", required = true)
    protected StatusCodeType statusCode;
    @XmlAttribute(name = "messageRef", required = true)
    protected String messageRef;

    public StatusCodeType getStatusCode() { return statusCode; }
    public void setStatusCode(StatusCodeType statusCode) { this.statusCode = statusCode; }
    public String getMessageRef() { return messageRef; }
    public void setMessageRef(String messageRef) { this.messageRef = messageRef; }
}
