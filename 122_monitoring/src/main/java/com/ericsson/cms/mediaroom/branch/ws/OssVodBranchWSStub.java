/*
 * Sends GetClusterJobs calls over Axis2 to the endpoint address given to the constructor. Each
 * call sets the SOAP action on the shared client options, turns the request into an Axiom element
 * with the default factory and parses the answer element into a GetClusterJobsResponse.
 */
package com.ericsson.cms.mediaroom.branch.ws;

import com.microsoft.www.tv2.server.vod.Xml;

import java.rmi.RemoteException;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;

import vod.oss.tv2.microsoft.GetClusterJobs;
import vod.oss.tv2.microsoft.GetClusterJobsResponse;

/**
 * Axis2 client of the MediaRoom OSS VOD branch web service at one address, as the deployment
 * status plug-in calls it.
 */
public class OssVodBranchWSStub extends Stub {

    /**
     * The ServiceClient is built with no configuration; only the target address is set here.
     */
    public OssVodBranchWSStub(String targetEndpoint) throws AxisFault {
        _serviceClient = new ServiceClient();
        _service = _serviceClient.getAxisService();
        _serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
    }

    public GetClusterJobsResponse getClusterJobs(GetClusterJobs request) throws RemoteException {
        // The action is the OSS namespace followed by /GetClusterJobs, and it is set again on
        // every call.
        _serviceClient.getOptions().setAction(Xml.OSS_NS + "/GetClusterJobs");
        return GetClusterJobsResponse.parse(
                _serviceClient.sendReceive(request.getOMElement(OMAbstractFactory.getOMFactory())));
    }
}
