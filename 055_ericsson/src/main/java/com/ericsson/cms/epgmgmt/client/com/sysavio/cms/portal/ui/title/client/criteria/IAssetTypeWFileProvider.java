/*
 * Synchronous GWT RPC interface that returns a set of asset type strings from the server.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.Set;

/**
 * GWT resolves this path against the module base URL to reach the servlet.
 */
@RemoteServiceRelativePath("service/title/IAssetTypeWFileProvider")
public interface IAssetTypeWFileProvider extends RemoteService
{
   Set<String> getAssetTypeWFile();
}
