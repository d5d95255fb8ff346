/*
 * Root element of a subscribe call, written in the fixed order SessionID, SessionObserver,
 * SubscriptionObserver, Topics, Duration. The two observer endpoints are separate beans, so
 * session events and subscription events can be sent to different addresses. Topics carries the
 * list of topic names asked for.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Subscribes observers to the events of a session (0 = all sessions) for a duration in seconds. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"sessionID", "sessionObserver", "subscriptionObserver", "topics", "duration"})
@XmlRootElement(name = "SubscribeRequest")
public class SubscribeRequest {
    // A string, so the all-sessions value goes out as the text 0.
    @XmlElement(name = "SessionID")
    protected String sessionID;

    public String getSessionID() { return sessionID; }
    public void setSessionID(String value) { this.sessionID = value; }

    @XmlElement(name = "SessionObserver")
    protected EndpointReferenceType sessionObserver;

    public EndpointReferenceType getSessionObserver() { return sessionObserver; }
    public void setSessionObserver(EndpointReferenceType value) { this.sessionObserver = value; }

    @XmlElement(name = "SubscriptionObserver")
    protected EndpointReferenceType subscriptionObserver;

    public EndpointReferenceType getSubscriptionObserver() { return subscriptionObserver; }
    public void setSubscriptionObserver(EndpointReferenceType value) { this.subscriptionObserver = value; }

    @XmlElement(name = "Topics")
    protected TopicExpressionType topics;

    public TopicExpressionType getTopics() { return topics; }
    public void setTopics(TopicExpressionType value) { this.topics = value; }

    // A primitive long: it is always written, and an unset duration goes out as 0.
    @XmlElement(name = "Duration")
    protected long duration;

    public long getDuration() { return duration; }
    public void setDuration(long value) { this.duration = value; }
}
