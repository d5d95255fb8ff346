/*
 * GWT RPC contract that lists headends, either all of them or those of one provider whose id is
 * passed as a String.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UiHeadend;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/epgmgmt/IEPGManagerHeadendService")
public interface IEPGManagerHeadendService extends RemoteService {

	public List<UiHeadend> getHeadends() throws NeptuneException;

	/**
	 * The provider id is a String here, while the partner ids in the partner service are long.
	 */
	public List<UiHeadend> getHeadendsByProviderId(String provider) throws NeptuneException;

}
