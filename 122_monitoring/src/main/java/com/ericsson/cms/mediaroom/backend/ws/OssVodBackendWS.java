package com.ericsson.cms.mediaroom.backend.ws;

import java.rmi.RemoteException;

import vod.oss.tv2.microsoft.GetBackendAssetStatus;
import vod.oss.tv2.microsoft.GetBackendAssetStatusResponse;

/**
 * The MediaRoom OSS VOD back-end web service, as the distribution status plug-in calls it.
 */
public interface OssVodBackendWS {

    GetBackendAssetStatusResponse getBackendAssetStatus(GetBackendAssetStatus request) throws RemoteException;
}
