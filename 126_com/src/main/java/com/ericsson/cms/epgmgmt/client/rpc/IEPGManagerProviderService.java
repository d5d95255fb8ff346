/*
 * Declares the synchronous GWT RPC contract for EPG providers: reading the provider tree, EPG
 * formats and endpoint list, and creating, checking, loading, updating and removing single
 * providers. Every method can throw NeptuneException, which GWT carries back to the client. Client
 * code never calls this interface directly. It calls the async interface that GWT.create produces
 * for it, whose methods must keep the same names and argument types.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIProviderTreeNode;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * GWT resolves this path against the module base URL, so the server-side servlet must be mapped at
 * exactly this path.
 */
@RemoteServiceRelativePath("service/epgmgmt/IEPGManagerProviderService")
public interface IEPGManagerProviderService extends RemoteService {

	List<UIProviderTreeNode> getProviders() throws NeptuneException;

	public List<UIEpgFormat> getEpgFormats() throws NeptuneException;
	
	public List<UIEndPointDetails> getEndPointList() throws NeptuneException;
	
	public void createProvider(UIProvider uiProvider) throws NeptuneException;
	
	/**
	 * Tells whether a provider of this name exists: the Boolean the async twin expects; both
	 * signatures must be changed together.
	 */
	public Boolean getProviderByName(String epgName) throws NeptuneException;
	
	/**
	 * Loads one provider by its numeric id.
	 */
	public UIProvider getProvider(Long id)
			throws NeptuneException;
	
	public void  update(UIProvider  provider) throws NeptuneException;
    
	public void removeProviderById(Long id) throws NeptuneException;
}
