/*
 * Defines the service contract that both the XFire client and the server class build on: eight
 * operations, each taking one request element, returning one response element and declaring
 * FilterChangedErrorFault. In document/literal bare style every parameter and result is a whole
 * SOAP body element, named by @WebParam and @WebResult in a separate types namespace. The port
 * type itself lives in the service namespace. Each operation carries a SOAPAction formed as
 * FASPSessionNET-200911 followed by # and the operation name.
 */
package solrafen.central._2009._11.faspsessionnetservice;

import solrafen.xml.faspsessionnet._2009._11.types.GetFileTransferInfoRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetFileTransferInfoResponse;
import solrafen.xml.faspsessionnet._2009._11.types.GetFileTransferStatisticsRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetFileTransferStatisticsResponse;
import solrafen.xml.faspsessionnet._2009._11.types.GetFileTransfersRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetFileTransfersResponse;
import solrafen.xml.faspsessionnet._2009._11.types.GetInfoRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetInfoResponse;
import solrafen.xml.faspsessionnet._2009._11.types.GetSessionInfoRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetSessionInfoResponse;
import solrafen.xml.faspsessionnet._2009._11.types.GetSessionStatisticsRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetSessionStatisticsResponse;
import solrafen.xml.faspsessionnet._2009._11.types.GetSessionsRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetSessionsResponse;
import solrafen.xml.faspsessionnet._2009._11.types.GetStatisticsRequest;
import solrafen.xml.faspsessionnet._2009._11.types.GetStatisticsResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * The port type sits in the service namespace, while the message elements below use a separate
 * types namespace; the client's binding and endpoint QNames use this same service namespace.
 */
@WebService(name = "FASPSessionNETServicePort", targetNamespace = "urn:Solrafen:Central:2009/11:FASPSessionNETService")
@SOAPBinding(use = SOAPBinding.Use.LITERAL, parameterStyle = SOAPBinding.ParameterStyle.BARE, style = SOAPBinding.Style.DOCUMENT)
public interface FASPSessionNETServicePort {


    @WebMethod(operationName = "GetSessions", action = "FASPSessionNET-200911#GetSessions")
    @WebResult(name = "GetSessionsResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
    public GetSessionsResponse getSessions(
        @WebParam(name = "GetSessionsRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
        GetSessionsRequest getSessionsRequest)
        throws FilterChangedErrorFault
    ;

    /**
     * The wire element names are fixed by the annotations, so renaming the Java request or
     * response class does not change the message unless the annotation names change too.
     */
    @WebMethod(operationName = "GetSessionInfo", action = "FASPSessionNET-200911#GetSessionInfo")
    @WebResult(name = "GetSessionInfoResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
    public GetSessionInfoResponse getSessionInfo(
        @WebParam(name = "GetSessionInfoRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
        GetSessionInfoRequest getSessionInfoRequest)
        throws FilterChangedErrorFault
    ;

    /**
     * Declaring FilterChangedErrorFault makes it part of this operation's fault contract, so
     * clients see it as a checked exception rather than a generic SOAP fault.
     */
    @WebMethod(operationName = "GetSessionStatistics", action = "FASPSessionNET-200911#GetSessionStatistics")
    @WebResult(name = "GetSessionStatisticsResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
    public GetSessionStatisticsResponse getSessionStatistics(
        @WebParam(name = "GetSessionStatisticsRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
        GetSessionStatisticsRequest getSessionStatisticsRequest)
        throws FilterChangedErrorFault
    ;

    /**
     * Follows the same pattern: one request element in, one response element out, both in the
     * types namespace.
     */
    @WebMethod(operationName = "GetFileTransfers", action = "FASPSessionNET-200911#GetFileTransfers")
    @WebResult(name = "GetFileTransfersResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
    public GetFileTransfersResponse getFileTransfers(
        @WebParam(name = "GetFileTransfersRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
        GetFileTransfersRequest getFileTransfersRequest)
        throws FilterChangedErrorFault
    ;

    /**
     * The action suffix repeats operationName here as in every operation, so keep the two in step
     * when editing either.
     */
    @WebMethod(operationName = "GetFileTransferInfo", action = "FASPSessionNET-200911#GetFileTransferInfo")
    @WebResult(name = "GetFileTransferInfoResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
    public GetFileTransferInfoResponse getFileTransferInfo(
        @WebParam(name = "GetFileTransferInfoRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
        GetFileTransferInfoRequest getFileTransferInfoRequest)
        throws FilterChangedErrorFault
    ;

    /**
     * Same shape as the other operations; only the element names and the action suffix differ.
     */
    @WebMethod(operationName = "GetFileTransferStatistics", action = "FASPSessionNET-200911#GetFileTransferStatistics")
    @WebResult(name = "GetFileTransferStatisticsResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
    public GetFileTransferStatisticsResponse getFileTransferStatistics(
        @WebParam(name = "GetFileTransferStatisticsRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
        GetFileTransferStatisticsRequest getFileTransferStatisticsRequest)
        throws FilterChangedErrorFault
    ;

    /**
     * Request and response names here follow the same Name plus Request or Response convention as
     * the class names.
     */
    @WebMethod(operationName = "GetInfo", action = "FASPSessionNET-200911#GetInfo")
    @WebResult(name = "GetInfoResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
    public GetInfoResponse getInfo(
        @WebParam(name = "GetInfoRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
        GetInfoRequest getInfoRequest)
        throws FilterChangedErrorFault
    ;

    /**
     * Last operation; the interface declares eight in total, and the server class and client
     * proxies must cover each of them.
     */
    @WebMethod(operationName = "GetStatistics", action = "FASPSessionNET-200911#GetStatistics")
    @WebResult(name = "GetStatisticsResponse", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
    public GetStatisticsResponse getStatistics(
        @WebParam(name = "GetStatisticsRequest", targetNamespace = "urn:Solrafen:XML:FASPSessionNET:2009/11:Types")
        GetStatisticsRequest getStatisticsRequest)
        throws FilterChangedErrorFault
    ;

}
