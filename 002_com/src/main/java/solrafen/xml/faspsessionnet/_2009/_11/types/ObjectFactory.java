/*
 * Registry that JAXB reads when a context is built from this package's name. A context built that
 * way finds the bound classes through these methods, so a type left out here is unknown to it.
 * Each create method returns a new default-constructed object with no fields set. No method shares
 * state with another or with the objects it returns.
 */
package solrafen.xml.faspsessionnet._2009._11.types;

import javax.xml.bind.annotation.XmlRegistry;

/** The FASPSessionNET 2009/11 types, for JAXB contexts made from the package (XFire's JAXB binding). */
@XmlRegistry
public class ObjectFactory {
    /**
     * The filter and statistics classes are registered beside the request and response pairs, so
     * nested types resolve in the same context as the root elements that hold them.
     */
    public FileTransferFilter createFileTransferFilter() { return new FileTransferFilter(); }
    public FileTransferStatistics createFileTransferStatistics() { return new FileTransferStatistics(); }
    public FilterChangedErrorFaultElement createFilterChangedErrorFaultElement() { return new FilterChangedErrorFaultElement(); }
    /**
     * The empty request and response classes are registered as well, so their root elements still
     * map to classes even though they carry no content.
     */
    public GetFileTransferInfoRequest createGetFileTransferInfoRequest() { return new GetFileTransferInfoRequest(); }
    public GetFileTransferInfoResponse createGetFileTransferInfoResponse() { return new GetFileTransferInfoResponse(); }
    public GetFileTransferStatisticsRequest createGetFileTransferStatisticsRequest() { return new GetFileTransferStatisticsRequest(); }
    public GetFileTransferStatisticsResponse createGetFileTransferStatisticsResponse() { return new GetFileTransferStatisticsResponse(); }
    public GetFileTransfersRequest createGetFileTransfersRequest() { return new GetFileTransfersRequest(); }
    public GetFileTransfersResponse createGetFileTransfersResponse() { return new GetFileTransfersResponse(); }
    public GetInfoRequest createGetInfoRequest() { return new GetInfoRequest(); }
    public GetInfoResponse createGetInfoResponse() { return new GetInfoResponse(); }
    public GetSessionInfoRequest createGetSessionInfoRequest() { return new GetSessionInfoRequest(); }
    public GetSessionInfoResponse createGetSessionInfoResponse() { return new GetSessionInfoResponse(); }
    public GetSessionStatisticsRequest createGetSessionStatisticsRequest() { return new GetSessionStatisticsRequest(); }
    public GetSessionStatisticsResponse createGetSessionStatisticsResponse() { return new GetSessionStatisticsResponse(); }
    public GetSessionsRequest createGetSessionsRequest() { return new GetSessionsRequest(); }
    public GetSessionsResponse createGetSessionsResponse() { return new GetSessionsResponse(); }
    /**
     * Returns a request whose two filters stay null until they are set.
     */
    public GetStatisticsRequest createGetStatisticsRequest() { return new GetStatisticsRequest(); }
    public GetStatisticsResponse createGetStatisticsResponse() { return new GetStatisticsResponse(); }
    /**
     * The returned filter's JobId list starts null and is created on the first getJobId call.
     */
    public SessionFilter createSessionFilter() { return new SessionFilter(); }
    public SessionStatistics createSessionStatistics() { return new SessionStatistics(); }
    public StatisticsResult createStatisticsResult() { return new StatisticsResult(); }
}
