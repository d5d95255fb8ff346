/*
 * Declares the synchronous GWT RPC contract for three things: the MSOs attached to a site, the
 * override entries held under each MSO, and the metadata field tree used when editing overrides.
 * The server implements this interface, while the client calls it through its Async twin. Every
 * method may fail with NeptuneException.
 */
package com.ericsson.cms.sites.ui.client.msooverrides;

import com.ericsson.cms.sites.ui.client.entities.UiMetadataTree;
import com.ericsson.cms.sites.ui.client.entities.msooverrides.UIMSOOverridesRequest;
import com.ericsson.cms.sites.ui.client.entities.msooverrides.UIMSOOverridesResponse;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSOOverride;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Set;

/**
 * This path is appended to the module base URL, so the server-side servlet mapping must use the
 * same path.
 */
@RemoteServiceRelativePath("service/sites/IUIMSOOverridesService")
public interface IUIMSOOverridesService extends RemoteService {

	// MSOs on Sites
	List<UIMSO> getMSOs(int siteId) throws NeptuneException;

	UIMSO saveMSO(int siteId, UIMSO uiMSO) throws NeptuneException;

	/**
	 * Returns a boxed Boolean, the object type GWT RPC carries for this yes-or-no answer about a
	 * name within one site.
	 */
	Boolean isMSONameAlreadyUsed(int siteId, String msoName)
			throws NeptuneException;

	void deleteMSO(int msoId) throws NeptuneException;
	
	// MSOOverrides
	UIMSOOverridesResponse getMSOOverrides(UIMSOOverridesRequest paginationRequest)
			throws NeptuneException;
	
	/**
	 * Overrides are sent as one list for a single MSO identified by its id.
	 */
	void saveMSOOverrides(int msoId, List<UIMSOOverride> uiMsoOverrides)
			throws NeptuneException;

	/**
	 * Deletion goes by override id rather than by MSO, and the Set holds each id at most once.
	 */
	void deleteMSOOverrides(Set<Long> msoOverrideIds)
			throws NeptuneException;
	
	// MetadataFields
	UiMetadataTree getMetadataFieldsTree() throws NeptuneException;
}
