/*
 * Declares the GWT RPC contract for managing providers: listing them along with the EPG formats
 * and end points a provider needs, creating, reading, updating and removing one by id, checking a
 * name, validating its plugin and querying its route status. Each method becomes a request to the
 * servlet at the path below, and a NeptuneException thrown on the server is passed to the caller's
 * failure callback.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/epgmgmt/IEPGManagerProviderService")
public interface IEPGManagerProviderService extends RemoteService {
    
    public List<UIProvider> getProviders() throws NeptuneException;
    
    public List<UIEpgFormat> getEpgFormats() throws NeptuneException;
    
    public List<UIEndPointDetails> getEndPointList() throws NeptuneException;
    
    /**
     * Returns the new provider's id as a Long, the same key that getProvider and
     * removeProviderById take.
     */
    public Long createProvider(UIProvider provider) throws NeptuneException;
    
    /**
     * Tells whether a provider of this name exists: the Boolean the async side's callback expects;
     * GWT checks that the two signatures agree.
     */
    public Boolean getProviderByName(String providerName) throws NeptuneException;
    
    public UIProvider getProvider(Long providerId) throws NeptuneException;
    
    public void update(UIProvider provider) throws NeptuneException;
    
    public void removeProviderById(Long providerId) throws NeptuneException;
    
    public List<String> validateProviderPlugin(UIProvider provider) throws NeptuneException;
    
    public Boolean getProviderRouteStatus(UIProvider provider) throws NeptuneException;
}
