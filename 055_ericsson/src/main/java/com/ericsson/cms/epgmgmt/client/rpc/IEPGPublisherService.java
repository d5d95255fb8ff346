/*
 * Declares the GWT RPC contract for managing publishers in the same shape as the provider service:
 * list, read, create, update and remove by id, plus the EPG formats offered to publishers, plugin
 * validation and route status. Calls go to the servlet path below, and server failures arrive as
 * NeptuneException.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/epgmgmt/IEPGPublisherService")
public interface IEPGPublisherService extends RemoteService {
    
    public List<UIPublisher> getPublishers() throws NeptuneException;

    public UIPublisher getPublisher(Long publisherId) throws NeptuneException;
    
    public void updatePublisher(UIPublisher publisher) throws NeptuneException;
    
    /**
     * Returns the new id as a primitive long, which the async side receives boxed as a Long.
     */
    public long createPublisher(UIPublisher publisher) throws NeptuneException;

    public void removePublisherById(Long publisherId) throws NeptuneException;
    
    public List<UIEpgFormat> getPublisherEpgFormats() throws NeptuneException;
    
    public List<String> validatePublisherPlugin(UIPublisher publisher) throws NeptuneException;
    
    public Boolean getPublisherRouteStatus(UIPublisher publisher) throws NeptuneException;
}
