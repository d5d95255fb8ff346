/*
 * Sends GetBackendAssetStatus calls over Axis2 to the one endpoint address given to the
 * constructor. Each call sets the SOAP action on the client options, turns the request into an
 * Axiom element with the default factory, sends it and parses the answer element into a response.
 * Every call on one instance shares the same ServiceClient and options.
 */
package com.ericsson.cms.mediaroom.backend.ws;

import com.microsoft.www.tv2.server.vod.Xml;

import java.rmi.RemoteException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;

import vod.oss.tv2.microsoft.GetBackendAssetStatus;
import vod.oss.tv2.microsoft.GetBackendAssetStatusResponse;

/**
 * Axis2 client of the back-end web service at one address: each call is a SOAP 1.1
 * document/literal request and answer.
 */
public class OssVodBackendWSStub extends Stub implements OssVodBackendWS {

    /**
     * Only the target address is fixed here; the SOAP action is set again on each call.
     */
    public OssVodBackendWSStub(String targetEndpoint) throws AxisFault {
        _serviceClient = new ServiceClient();
        _service = _serviceClient.getAxisService();
        _serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
    }

    @Override
    public GetBackendAssetStatusResponse getBackendAssetStatus(GetBackendAssetStatus request) throws RemoteException {
        // The action is written into the shared options before every send, so it replaces whatever
        // an earlier call left there.
        _serviceClient.getOptions().setAction(Xml.OSS_NS + "/GetBackendAssetStatus");
        try {
            return GetBackendAssetStatusResponse.parse(
                    _serviceClient.sendReceive(request.getOMElement(OMAbstractFactory.getOMFactory())));
        } finally {
            // The answer is parsed inside the try, before this finally releases the transport, and
            // the release also runs when the send or the parse throws.
            _serviceClient.cleanupTransport();
        }
    }
}
