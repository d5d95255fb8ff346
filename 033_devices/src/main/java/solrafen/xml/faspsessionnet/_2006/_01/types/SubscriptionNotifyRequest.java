/*
 * Root element of a subscription event: Topic, then Subscription. XFireServerManager treats every
 * unmarshalled payload that is not a SessionNotifyRequest as this type, and its response type has
 * no content.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** A subscription event sent to the subscription observer (e.g. its end). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"topic", "subscription"})
@XmlRootElement(name = "SubscriptionNotifyRequest")
public class SubscriptionNotifyRequest {
    @XmlElement(name = "Topic")
    protected String topic;

    public String getTopic() { return topic; }
    public void setTopic(String value) { this.topic = value; }

    @XmlElement(name = "Subscription")
    protected SubscriptionResourceType subscription;

    public SubscriptionResourceType getSubscription() { return subscription; }
    public void setSubscription(SubscriptionResourceType value) { this.subscription = value; }
}
