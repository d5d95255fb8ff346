/*
 * Root element the server answers a subscribe with. It holds the created subscription in the same
 * SubscriptionResourceType shape that SubscriptionNotifyRequest carries later.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** The answer of a subscribe: the subscription made. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"subscription"})
@XmlRootElement(name = "SubscribeResponse")
public class SubscribeResponse {
    @XmlElement(name = "Subscription")
    protected SubscriptionResourceType subscription;

    public SubscriptionResourceType getSubscription() { return subscription; }
    public void setSubscription(SubscriptionResourceType value) { this.subscription = value; }
}
