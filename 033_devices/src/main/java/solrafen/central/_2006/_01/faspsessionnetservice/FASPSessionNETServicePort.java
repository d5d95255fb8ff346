/*
 * Declares the single Subscribe operation that FASPSessionNETServiceClient builds its proxies
 * from. A SubscribeRequest element goes in as the whole Body and a SubscribeResponse element comes
 * back, both in the Types namespace, in document/literal bare style.
 */
package solrafen.central._2006._01.faspsessionnetservice;

import solrafen.xml.faspsessionnet._2006._01.types.SubscribeRequest;
import solrafen.xml.faspsessionnet._2006._01.types.SubscribeResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/** The transfer server's FASPSessionNET 2006/01 port: subscribe observers to session events. */
@WebService(name = "FASPSessionNETServicePort", targetNamespace = "urn:Solrafen:Central:2006/01:FASPSessionNETService")
@SOAPBinding(use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.BARE, style = SOAPBinding.Style.DOCUMENT)
public interface FASPSessionNETServicePort {

    /**
     * The action is the SOAPAction value sent with each call.
     */
    @WebMethod(operationName = "Subscribe", action = "FASPSessionNET-200601#Subscribe")
    @WebResult(name = "SubscribeResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2006/01:Types")
    SubscribeResponse subscribe(
        @WebParam(name = "SubscribeRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2006/01:Types")
        SubscribeRequest subscribeRequest);
}
