/*
 * GWT RPC contract that lists stations: all of them, those of one provider, or those selected by
 * two headend ids. Every method declares NeptuneException.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/epgmgmt/IEPGManagerStationService")
public interface IEPGManagerStationService extends RemoteService {

	public List<UiStation> getStations() throws NeptuneException;

	public List<UiStation> getStationsByProviderId(String providerId) throws NeptuneException;

	/**
	 * Both headend ids are Strings and are sent in this order. The interface fixes only the order,
	 * not how the server uses them.
	 */
	public List<UiStation> getStationsByHeadendIds(String startHeadend, String endHeadend) throws NeptuneException;
}
