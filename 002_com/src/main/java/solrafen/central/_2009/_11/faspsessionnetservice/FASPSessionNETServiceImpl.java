/*
 * Server-side class for the session service. Its @WebService annotation names the published
 * service and namespace and points at FASPSessionNETServicePort as the endpoint interface. As a
 * result, operation names, SOAP actions and message elements all come from that interface rather
 * than from this class.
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

import javax.jws.WebService;

/**
 * Because endpointInterface is set, the runtime takes the contract from the port interface, so
 * contract changes belong there and not in annotations on this class. serviceName gives the
 * published service name, which the interface itself does not carry. targetNamespace matches the
 * namespace that the client uses for its binding and endpoint QNames.
 */
@WebService(serviceName = "FASPSessionNETService", targetNamespace = "urn:Solrafen:Central:2009/11:FASPSessionNETService", endpointInterface = "solrafen.central._2009._11.faspsessionnetservice.FASPSessionNETServicePort")
public class FASPSessionNETServiceImpl
    implements FASPSessionNETServicePort
{


    /**
     * Each method here overrides the interface operation of the same name. Under the interface's
     * bare document/literal style, the request arrives as the complete body element.
     * FilterChangedErrorFault is the only checked exception declared, so it is the one fault a
     * caller receives as a typed exception.
     */
    public GetSessionsResponse getSessions(GetSessionsRequest getSessionsRequest)
        throws FilterChangedErrorFault
    {
        throw new UnsupportedOperationException();
    }

    public GetSessionInfoResponse getSessionInfo(GetSessionInfoRequest getSessionInfoRequest)
        throws FilterChangedErrorFault
    {
        throw new UnsupportedOperationException();
    }

    public GetSessionStatisticsResponse getSessionStatistics(GetSessionStatisticsRequest getSessionStatisticsRequest)
        throws FilterChangedErrorFault
    {
        throw new UnsupportedOperationException();
    }

    public GetFileTransfersResponse getFileTransfers(GetFileTransfersRequest getFileTransfersRequest)
        throws FilterChangedErrorFault
    {
        throw new UnsupportedOperationException();
    }

    public GetFileTransferInfoResponse getFileTransferInfo(GetFileTransferInfoRequest getFileTransferInfoRequest)
        throws FilterChangedErrorFault
    {
        throw new UnsupportedOperationException();
    }

    public GetFileTransferStatisticsResponse getFileTransferStatistics(GetFileTransferStatisticsRequest getFileTransferStatisticsRequest)
        throws FilterChangedErrorFault
    {
        throw new UnsupportedOperationException();
    }

    public GetInfoResponse getInfo(GetInfoRequest getInfoRequest)
        throws FilterChangedErrorFault
    {
        throw new UnsupportedOperationException();
    }

    public GetStatisticsResponse getStatistics(GetStatisticsRequest getStatisticsRequest)
        throws FilterChangedErrorFault
    {
        throw new UnsupportedOperationException();
    }

}
