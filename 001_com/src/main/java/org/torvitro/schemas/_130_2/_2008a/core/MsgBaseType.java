/*
 * Holds the attributes and the optional Ext element that every message subclass inherits through
 * field access, so subclasses declare no fields for them.
 */
package org.torvitro.schemas._130_2._2008a.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import javax.xml.bind.JAXBElement;

/**
 * Core:Msg_BaseType, the attributes every SCTE 130 message carries and its optional Ext element
 * (a reference, so a context of any message type also reads the core ObjectFactory's elements).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Msg_BaseType", propOrder = {"ext"})
public abstract class MsgBaseType {
    @XmlElementRef(name = "Ext", namespace = ObjectFactory.NS, type = JAXBElement.class, required = false)
    protected JAXBElement<Object> ext;
    // The required flags on messageId, version and identity only describe the schema. JAXB does
    // not enforce them when reading or writing without a schema, so a null value is simply
    // omitted. system may be left null.
    @XmlAttribute(name = "messageId", required = true)
    protected String messageId;
    @XmlAttribute(name = "version", required = true)
    protected String version;
    @XmlAttribute(name = "identity", required = true)
    protected String identity;
    @XmlAttribute(name = "system")
    protected String system;

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getIdentity() { return identity; }
    public void setIdentity(String identity) { this.identity = identity; }
    public String getSystem() { return system; }
    public void setSystem(String system) { this.system = system; }
}
