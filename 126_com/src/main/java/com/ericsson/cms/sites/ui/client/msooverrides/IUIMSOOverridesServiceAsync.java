/*
 * Declares the client-side asynchronous counterpart of IUIMSOOverridesService, which GWT pairs
 * with the synchronous interface by name. Each method takes the same arguments plus an
 * AsyncCallback, which receives either the result or the failure. Method names, parameter order
 * and result types must stay aligned with the synchronous interface, or GWT RPC generation fails.
 */
package com.ericsson.cms.sites.ui.client.msooverrides;

import com.ericsson.cms.sites.ui.client.entities.UiMetadataTree;
import com.ericsson.cms.sites.ui.client.entities.msooverrides.UIMSOOverridesRequest;
import com.ericsson.cms.sites.ui.client.entities.msooverrides.UIMSOOverridesResponse;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSOOverride;

import java.util.List;
import java.util.Set;

public interface IUIMSOOverridesServiceAsync {

	// MSOs on Sites
	void getMSOs(int siteId, AsyncCallback<List<UIMSO>> callback);

	void saveMSO(int siteId, UIMSO uiMSO, AsyncCallback<UIMSO> callback);

	void isMSONameAlreadyUsed(int siteId, String msoName,
			AsyncCallback<Boolean> callback);

	/**
	 * Service methods that return void map to AsyncCallback<Void>, whose onSuccess receives null.
	 */
	void deleteMSO(int msoId, AsyncCallback<Void> callback);
	
	// MSOsOverrides
	void getMSOOverrides(UIMSOOverridesRequest paginationRequest,
			AsyncCallback<UIMSOOverridesResponse> callback);
	
	void saveMSOOverrides(int msoId, List<UIMSOOverride> overrides,
			AsyncCallback<Void> callback);

	void deleteMSOOverrides(Set<Long> overrideIds, AsyncCallback<Void> callback);
	
	// MetadataFields
	void getMetadataFieldsTree(AsyncCallback<UiMetadataTree> asyncCallback);
}
