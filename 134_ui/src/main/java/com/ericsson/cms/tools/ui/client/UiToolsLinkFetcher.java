/*
 * Declares the remote call that returns the tool links, reached at the same relative path the
 * server implementation reports.
 */
package com.ericsson.cms.tools.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/tools/uiToolsLinkFetcher")
public interface UiToolsLinkFetcher extends RemoteService {
    List<Link> getLinks() throws NeptuneException;
}
