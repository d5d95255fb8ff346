package com.ericsson.cms.sites.ui.client.portlet.distribution;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * RPC service of the distribution portlet: the recent distribution activity of the user's partners.
 */
@RemoteServiceRelativePath("service/cms/sites/portlet/IDistributionPortletService")
public interface IDistributionPortletService extends RemoteService {

	DistributionPortletData getData() throws NeptuneException;
}
