/*
 * Registry of factory methods, one per bean of the package, each returning a new instance with
 * every field unset. JAXB reads an @XmlRegistry class when a context is built from the package
 * name, so any type that should be known that way needs a method here.
 */
package solrafen.xml.faspsessionnet._2006._01.types;

import javax.xml.bind.annotation.XmlRegistry;

/** The FASPSessionNET 2006/01 types, for JAXB contexts made from the package (XFire's JAXB binding). */
@XmlRegistry
public class ObjectFactory {
    public ApplicationDataType createApplicationDataType() { return new ApplicationDataType(); }
    public EndpointReferenceType createEndpointReferenceType() { return new EndpointReferenceType(); }
    public ErrorType createErrorType() { return new ErrorType(); }
    public FileStatisticsType createFileStatisticsType() { return new FileStatisticsType(); }
    public HostType createHostType() { return new HostType(); }
    /**
     * Six of these classes are root elements, the request and response pairs; the others appear
     * only nested inside them.
     */
    public SessionNotifyRequest createSessionNotifyRequest() { return new SessionNotifyRequest(); }
    public SessionNotifyResponse createSessionNotifyResponse() { return new SessionNotifyResponse(); }
    public SessionStatisticsType createSessionStatisticsType() { return new SessionStatisticsType(); }
    public SessionType createSessionType() { return new SessionType(); }
    public SubscribeRequest createSubscribeRequest() { return new SubscribeRequest(); }
    public SubscribeResponse createSubscribeResponse() { return new SubscribeResponse(); }
    public SubscriptionNotifyRequest createSubscriptionNotifyRequest() { return new SubscriptionNotifyRequest(); }
    public SubscriptionNotifyResponse createSubscriptionNotifyResponse() { return new SubscriptionNotifyResponse(); }
    public SubscriptionResourceType createSubscriptionResourceType() { return new SubscriptionResourceType(); }
    public TopicExpressionType createTopicExpressionType() { return new TopicExpressionType(); }
}
