/*
 * Serves the EPG management UI's provider requests by turning UI model objects into entities for
 * the provider and metadata managers, and turning entity results back into UI objects. The two
 * managers are looked up once when the service is built and are shared by every call. Each method
 * that calls a manager wraps that call in a try block. Failures are rethrown as NeptuneException,
 * or as ValidationException carrying the validation messages when the cause is an
 * EpgmgmtException. Updates resolve the chosen format and endpoint type by id before handing a
 * freshly assembled Provider to the manager.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIProviderTreeNode;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ProviderService implements IEPGManagerProviderService, NeptuneRemoteService {

    /**
     * Resolved once in the constructor; it handles provider lookup, creation, update and removal.
     */
    private IProviderManager providerManager;

    /**
     * Resolved once in the constructor; it supplies EPG formats and endpoint details, both as full
     * lists and by id.
     */
    private IEPGMetadataManager metadataManager;

    private static final Logger logger = Logger.getLogger(ProviderService.class);

    public ProviderService() {
        super();
        // Each result is cast to the interface passed alongside its name, and both lookups run on
        // every construction of the service.
        providerManager = (IProviderManager) InjectionUtil.injectInstance("cms/ProviderManager/local",
                IProviderManager.class);

        metadataManager = (IEPGMetadataManager) InjectionUtil.injectInstance("cms/EPGMetadataManager/local",
                IEPGMetadataManager.class);
    }

    public List<UIProviderTreeNode> getProviders() throws NeptuneException {

        // Only the manager call sits inside the try, so a failure while converting to tree nodes
        // afterwards is not wrapped in NeptuneException.
        List<Provider> providerList;
        try {
            providerList = providerManager.getProviders();
        } catch (Exception ex) {
            throw new NeptuneException(ex.getLocalizedMessage());
        }        
        return getUIProvidersTreeNode(providerList);
    }

    /**
     * Keeps only id and name, with one node per provider in the manager's order; an empty list
     * yields an empty result.
     */
    private List<UIProviderTreeNode> getUIProvidersTreeNode(List<Provider> providerList) {
        List<UIProviderTreeNode> result = new ArrayList<UIProviderTreeNode>();
        for (Provider provider : providerList) {
            UIProviderTreeNode providerTreeObj = new UIProviderTreeNode();
            providerTreeObj.setId(provider.getId());
            providerTreeObj.setName(provider.getName());
            result.add(providerTreeObj);
        }
        return result;
    }

    public List<UIEpgFormat> getEpgFormats() throws NeptuneException {
        List<EpgFormat> epgFormatList;
        try {
            epgFormatList = metadataManager.getAllProvidersEpgFormats();
        } catch (Exception ex) {
            throw new NeptuneException(ex.getLocalizedMessage());
        }
        return getUIEPGFormatList(epgFormatList);
    }

    /**
     * Maps the entity's formatName onto the UI name field; the output order and size follow the
     * input list.
     */
    private List<UIEpgFormat> getUIEPGFormatList(List<EpgFormat> epgFormatList) {
        List<UIEpgFormat> uiepgFormatList = new ArrayList<UIEpgFormat>();
        for (EpgFormat epgFormat : epgFormatList) {
            UIEpgFormat uiEpgFormat = new UIEpgFormat();
            uiEpgFormat.setId(epgFormat.getId());
            uiEpgFormat.setName(epgFormat.getFormatName());
            uiepgFormatList.add(uiEpgFormat);
        }

        return uiepgFormatList;
    }

    public List<UIEndPointDetails> getEndPointList() throws NeptuneException {
        List<EndpointDetails> endPointDetails;
        try {
            endPointDetails = metadataManager.getAllEndpointDetails();
        } catch (Exception ex) {
            throw new NeptuneException(ex.getLocalizedMessage());
        }
        return getUIEndPointList(endPointDetails);
    }

    private List<UIEndPointDetails> getUIEndPointList(List<EndpointDetails> endPointDetails) {
        List<UIEndPointDetails> uiendPointList = new ArrayList<UIEndPointDetails>();
        for (EndpointDetails endPoint : endPointDetails) {
            UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
            uiEndPointDtls.setId(endPoint.getId());
            // The name is converted with toString, so a detail whose name is null throws
            // NullPointerException, and that exception is not wrapped here.
            uiEndPointDtls.setName(endPoint.getName().toString());
            uiendPointList.add(uiEndPointDtls);
        }

        return uiendPointList;
    }

    /**
     * The endpoint type id and format type id travel as separate arguments next to the Provider
     * built by getProviderObject. Reading the type id dereferences the retrieval details and their
     * type details, so a missing one raises NullPointerException, which becomes a
     * NeptuneException.
     */
    public void createProvider(UIProvider uiProvider) throws NeptuneException {
        boolean valid =true;
      
        try {
            providerManager.create(uiProvider.getRetrievalDetails().getEndpointTypeDetails().getId(),
                    getProviderObject(uiProvider), uiProvider.getFormatTypeId());
        } catch (Exception e) {
            // Manager-side validation failures keep their message list for the client; every other
            // exception collapses into a NeptuneException with its localized message.
            if (e instanceof EpgmgmtException){
                throw new ValidationException(((EpgmgmtException)e).getValidationMessages());
            }else{
            throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Reports only whether a provider with that name exists: true for any non-null result, false
     * when the manager returns null.
     */
    public Boolean getProviderByName(String name) throws NeptuneException {

        try {
            return providerManager.getProviderByName(name) != null;
        } catch (Exception e) {
            if (e instanceof EpgmgmtException){
                throw new ValidationException(((EpgmgmtException)e).getValidationMessages());
            }else{
            throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    public UIProvider getProvider(Long providerId) throws NeptuneException {
        Provider provider = null;
        try {
            provider = providerManager.getProvider(providerId);          
        } catch (Exception ex) {
            throw new NeptuneException(ex.getLocalizedMessage());
        }
        // A null from the manager still yields a UIProvider with no fields set, because
        // translateProviderUIObject returns an empty object for null.
        return translateProviderUIObject(provider);
    }
    
    public void update(UIProvider uiprovider) throws NeptuneException{
        
        try {
            // Although named existingProvider, this object is built from the incoming UI object
            // and is not loaded from storage. Its id, name, contact, email, active flag, frequency
            // and endpoint fields are the client's values.
            Provider existingProvider = getProviderUpdateObject(uiprovider);
            // The format and endpoint type are resolved by id through the metadata manager, so the
            // Provider gets the manager's entities rather than the UI's copies. The format built
            // in getProviderUpdateObject is not used.
            EpgFormat epgFormat = metadataManager.getEpgFormatDetailsbyId(uiprovider.getFormatDetails().getId());
            
            EndpointDetails endpointTypeDetails = metadataManager.getEndpointDetailsbyId(uiprovider
                    .getRetrievalDetails().getEndpointTypeDetails().getId());

            // A new Endpoint is assembled from the resolved type plus the id and connection fields
            // taken from the client's endpoint, so the endpoint id the client sent is kept.
            Endpoint retrievalDetails = new Endpoint();
            retrievalDetails.setEndpointTypeDetails(endpointTypeDetails);
            retrievalDetails.setId(existingProvider.getRetrievalDetails().getId());
            retrievalDetails.setServerIp(existingProvider.getRetrievalDetails().getServerIp());
            retrievalDetails.setPort(existingProvider.getRetrievalDetails().getPort());
            retrievalDetails.setFolder(existingProvider.getRetrievalDetails().getFolder());
            retrievalDetails.setFileName(existingProvider.getRetrievalDetails().getFileName());
            retrievalDetails.setUserName(existingProvider.getRetrievalDetails().getUserName());
            retrievalDetails.setPassword(existingProvider.getRetrievalDetails().getPassword());

            // Every field except epgFormat and retrievalDetails comes straight from
            // existingProvider, that is, from the client.
            Provider provider = new Provider();
            provider.setId(existingProvider.getId());
            provider.setName(existingProvider.getName());
            provider.setContact(existingProvider.getContact());
            provider.setEmail(existingProvider.getEmail());
            provider.setEpgFormat(epgFormat);
            provider.setActive(existingProvider.isActive());
            provider.setFrequency(existingProvider.getFrequency());
            provider.setRetrievalDetails(retrievalDetails);
            
            providerManager.update(provider);

        } catch (Exception e) {
            if (e instanceof EpgmgmtException) {
                throw new ValidationException(((EpgmgmtException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }

    }

    /**
     * Returns an empty UIProvider, never null, when provider is null. The nested endpoint and
     * format are converted by helpers that likewise return empty objects for null.
     */
    private UIProvider translateProviderUIObject(Provider provider) {

        UIProvider uiProviderObj = new UIProvider();
        UIEndPoint uiendPoint = new UIEndPoint();
        if (provider != null) {
            uiProviderObj.setId(provider.getId());
            uiProviderObj.setName(provider.getName());
            uiProviderObj.setEmail(provider.getEmail());
            uiProviderObj.setContact(provider.getContact());
            uiProviderObj.setActive(provider.isActive());
            uiProviderObj.setFrequency(provider.getFrequency());
            uiProviderObj.setRetrievalDetails(getUIEndPointObject(provider.getRetrievalDetails()));
            uiProviderObj.setFormatDetails(getUIEpgFormatObject(provider.getEpgFormat()));
        }
        return uiProviderObj;
    }

    private UIEndPoint getUIEndPointObject(Endpoint endPoint) {

        UIEndPoint uiEndpoint = new UIEndPoint();
        if (endPoint != null) {
            uiEndpoint.setFileName(endPoint.getFileName());
            uiEndpoint.setId(endPoint.getId());
            uiEndpoint.setFolder(endPoint.getFolder());
            uiEndpoint.setServerIp(endPoint.getServerIp());
            uiEndpoint.setPort(endPoint.getPort());
            uiEndpoint.setUserName(endPoint.getUserName());
            uiEndpoint.setPassword(endPoint.getPassword());
            // Only the type's id reaches the UI, because getUIEndPointDetailsObject copies nothing
            // else.
            uiEndpoint.setEndpointTypeDetails(getUIEndPointDetailsObject(endPoint.getEndpointTypeDetails()));

        }
        return uiEndpoint;
    }

    private UIEpgFormat getUIEpgFormatObject(EpgFormat epgFormat) {

        UIEpgFormat uiEpgFormat = new UIEpgFormat();
        if (epgFormat != null) {
            uiEpgFormat.setId(epgFormat.getId());
            uiEpgFormat.setName(epgFormat.getFormatName());
        }

        return uiEpgFormat;
    }

    /**
     * Copies just the id and leaves the name unset; a null input gives an empty object.
     */
    private UIEndPointDetails getUIEndPointDetailsObject(EndpointDetails endPointDtls) {
        UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
        if (endPointDtls != null) {
            uiEndPointDtls.setId(endPointDtls.getId());
            
        }
        return uiEndPointDtls;
    }
    
    /**
     * Builds the Provider for createProvider, and a null uiProvider gives an empty Provider. The
     * retrieval details must be non-null, since their type details are read right away.
     */
    private Provider getProviderObject(UIProvider uiProvider){
        Provider provider = new Provider();
        if(uiProvider !=null){
            UIEndPoint uiendPoint = uiProvider.getRetrievalDetails();
            UIEndPointDetails uiEndPointDtls = uiendPoint.getEndpointTypeDetails();
            provider.setContact(uiProvider.getContact());
            provider.setEmail(uiProvider.getEmail());
            provider.setFrequency(uiProvider.getFrequency());
            provider.setName(uiProvider.getName());
            provider.setActive(uiProvider.isActive());
            
            // An id of zero or less, for example 0 sent for a new provider, leaves the Provider's
            // id at its default. getId must not return null, because the comparison unboxes it.
            if(uiProvider.getId()>0){
                provider.setId(uiProvider.getId());
            }
            
            UIEpgFormat uiEpgFormat = uiProvider.getFormatDetails();
            provider.setEpgFormat(getEpgFormatObject(uiEpgFormat));
            // getEndPointObject copies neither an id nor an endpoint type; createProvider passes
            // the type id to the manager separately.
            provider.setRetrievalDetails(getEndPointObject(uiendPoint));
        }
        return provider;
    }
    
    /**
     * Uses the same mapping as getProviderObject, except that the endpoint keeps its id through
     * getEndPointUpdateObject. update reads this result only as a source of field values.
     */
    private Provider getProviderUpdateObject(UIProvider uiProvider){
        Provider provider = new Provider();
        if(uiProvider !=null){
            UIEndPoint uiendPoint = uiProvider.getRetrievalDetails();
            UIEndPointDetails uiEndPointDtls = uiendPoint.getEndpointTypeDetails();
            provider.setContact(uiProvider.getContact());
            provider.setEmail(uiProvider.getEmail());
            provider.setFrequency(uiProvider.getFrequency());
            provider.setName(uiProvider.getName());
            provider.setActive(uiProvider.isActive());
            
            if(uiProvider.getId()>0){
                provider.setId(uiProvider.getId());
            }
            
            UIEpgFormat uiEpgFormat = uiProvider.getFormatDetails();
            provider.setEpgFormat(getEpgFormatObject(uiEpgFormat));
            provider.setRetrievalDetails(getEndPointUpdateObject(uiendPoint));
        }
        return provider;
    }
    
    /**
     * Copies the id and connection fields from the UI endpoint but sets no endpoint type, since
     * update attaches the resolved type itself. A null input gives an empty Endpoint.
     */
    private Endpoint getEndPointUpdateObject(UIEndPoint uiendPoint){
        Endpoint endPoint = new Endpoint();
        EndpointDetails eptypeDetails = new EndpointDetails();
        UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
        if(uiendPoint!=null){
            // unlike getEndPointObject, the id is carried over for an update
            endPoint.setId(uiendPoint.getId());
            endPoint.setFileName(uiendPoint.getFileName());
            endPoint.setFolder(uiendPoint.getFolder());
            endPoint.setPassword(uiendPoint.getPassword());
            endPoint.setPort(uiendPoint.getPort());
            endPoint.setServerIp(uiendPoint.getServerIp());
            endPoint.setUserName(uiendPoint.getUserName());
            
            uiEndPointDtls = uiendPoint.getEndpointTypeDetails();
        }        
        return endPoint;
    }
    
/**
 * Copies the connection fields without id or endpoint type; a null input gives an empty Endpoint.
 */
private Endpoint getEndPointObject(UIEndPoint uiendPoint){
        Endpoint endPoint = new Endpoint();
        EndpointDetails eptypeDetails = new EndpointDetails();
        UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
        if(uiendPoint!=null){
            endPoint.setFileName(uiendPoint.getFileName());
            endPoint.setFolder(uiendPoint.getFolder());
            endPoint.setPassword(uiendPoint.getPassword());
            endPoint.setPort(uiendPoint.getPort());
            endPoint.setServerIp(uiendPoint.getServerIp());
            endPoint.setUserName(uiendPoint.getUserName());
            
            uiEndPointDtls = uiendPoint.getEndpointTypeDetails();
        }        
        return endPoint;
    }
    
    /**
     * Builds a format holding only the UI's id and name; a null input gives an empty EpgFormat.
     */
    private EpgFormat getEpgFormatObject(UIEpgFormat uiEpgFormat){
        EpgFormat epgFormatObject = new EpgFormat();
        if(uiEpgFormat != null){
            epgFormatObject.setId(uiEpgFormat.getId());
            epgFormatObject.setFormatName(uiEpgFormat.getName());
        }
        return epgFormatObject;
    }
    

    /**
     * Any failure, an EpgmgmtException included, is reported here as a plain NeptuneException,
     * unlike in create, update and getProviderByName.
     */
    public void removeProviderById(Long providerId) throws NeptuneException {
        try {
            providerManager.removeProviderById(providerId);
        } catch (Exception ex) {
            throw new NeptuneException(ex.getLocalizedMessage());
        }
    }

    /**
     * Fixed path string ending with the simple name of the RPC interface this class implements.
     */
    public String getRelativePath() {
        return "service/epgmgmt/IEPGManagerProviderService";
    }

    /**
     * Returns the runtime class, so a subclass reports itself rather than ProviderService.
     */
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
}
