/*
 * Declares the observer service's two operations as an annotated interface: one for a session
 * event and one for a subscription event. Each takes a single request element and returns a single
 * response element. Document/literal bare style makes the request element the whole SOAP Body
 * content. That is why XFireServerManager can unmarshal the Body's first child straight into one
 * of the two request classes.
 */
package solrafen.central._2006._01.faspsessionnetobserver;

import solrafen.xml.faspsessionnet._2006._01.types.SessionNotifyRequest;
import solrafen.xml.faspsessionnet._2006._01.types.SessionNotifyResponse;
import solrafen.xml.faspsessionnet._2006._01.types.SubscriptionNotifyRequest;
import solrafen.xml.faspsessionnet._2006._01.types.SubscriptionNotifyResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/** The observer port the transfer server calls with session and subscription events (FASPSessionNETObserver 2006/01). */
@WebService(name = "FASPSessionNETObserverPort", targetNamespace = "urn:Solrafen:Central:2006/01:FASPSessionNETObserver")
@SOAPBinding(use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.BARE, style = SOAPBinding.Style.DOCUMENT)
public interface FASPSessionNETObserverPort {

    /**
     * The action is this operation's SOAPAction value; XFireServerManager ignores it and
     * dispatches on the payload's type.
     */
    @WebMethod(operationName = "SessionNotify", action = "FASPSessionNETObserver-200601#SessionNotify")
    @WebResult(name = "SessionNotifyResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2006/01:Types")
    SessionNotifyResponse sessionNotify(
        @WebParam(name = "SessionNotifyRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2006/01:Types")
        SessionNotifyRequest sessionNotifyRequest);

    @WebMethod(operationName = "SubscriptionNotify", action = "FASPSessionNETObserver-200601#SubscriptionNotify")
    @WebResult(name = "SubscriptionNotifyResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2006/01:Types")
    SubscriptionNotifyResponse subscriptionNotify(
        @WebParam(name = "SubscriptionNotifyRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2006/01:Types")
        SubscriptionNotifyRequest subscriptionNotifyRequest);
}
