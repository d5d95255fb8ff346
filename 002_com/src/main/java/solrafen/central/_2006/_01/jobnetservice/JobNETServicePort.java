/*
 * Declares the single Submit operation as a document/literal BARE port: the SubmitRequest element
 * is the whole body, and SubmitResponse is the answer.
 */
package solrafen.central._2006._01.jobnetservice;

import solrafen.xml.jobnet._2006._01.types.SubmitRequest;
import solrafen.xml.jobnet._2006._01.types.SubmitResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/** The transfer server's JobNET 2006/01 port: submit a job. */
@WebService(name = "JobNETServicePort", targetNamespace = "urn:Solrafen:Central:2006/01:JobNETService")
@SOAPBinding(use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.BARE, style = SOAPBinding.Style.DOCUMENT)
public interface JobNETServicePort {

    /**
     * operationName overrides the Java name, so the wire operation is Submit, and action is sent
     * as its SOAPAction.
     */
    @WebMethod(operationName = "Submit", action = "JobNET-200601#Submit")
    @WebResult(name = "SubmitResponse", targetNamespace = "urn:Solrafen:XML:JobNET:2006/01:Types")
    public SubmitResponse submit(
        @WebParam(name = "SubmitRequest", targetNamespace = "urn:Solrafen:XML:JobNET:2006/01:Types")
        SubmitRequest submitRequest);
}
