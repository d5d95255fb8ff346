/*
 * Root element of a session event: Topic first, then Session, in that fixed order. The empty type
 * name leaves the type anonymous, so only the element name identifies it, and that is what
 * XFireServerManager's unmarshal relies on to pick this class.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** A session event sent to the session observer: its topic and the session. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"topic", "session"})
@XmlRootElement(name = "SessionNotifyRequest")
public class SessionNotifyRequest {
    @XmlElement(name = "Topic")
    protected String topic;

    public String getTopic() { return topic; }
    public void setTopic(String value) { this.topic = value; }

    @XmlElement(name = "Session")
    protected SessionType session;

    public SessionType getSession() { return session; }
    public void setSession(SessionType value) { this.session = value; }
}
