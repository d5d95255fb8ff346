/*
 * Asynchronous twin of the MSO screen's RPC interface, as GWT requires: each method takes the same
 * arguments as its synchronous counterpart plus a callback, which receives the result (null for
 * the void calls) or the thrown NeptuneException.
 */
package com.ericsson.cms.sites.ui.client.mso.rcp;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.mso.model.UiMso;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IMsoViewServiceAsync {

	void getAllMediaDistibutionSites(AsyncCallback<List<UISite>> callback);

	void getAllMsos(AsyncCallback<List<UiMso>> callback);

	void deleteMso(UiMso mso, AsyncCallback<Void> callback);

	void saveMso(UiMso mso, AsyncCallback<Void> callback);

	void deleteMsos(List<Integer> selectedIds, AsyncCallback<Void> callback);

	void getMsoById(Integer msoId, AsyncCallback<UiMso> callback);

	void getAllSites(AsyncCallback<List<UISite>> callback);

	void getMsoPresentInRules(List<Integer> msoIds, AsyncCallback<List<UiMso>> callback);
}
