/*
 * Serves provider requests from the UI: it lists providers, EPG formats and endpoint types, and it
 * creates, reads, validates, updates and deletes a provider. The remote calls hand their work to
 * the injected managers and convert between the UI model classes and the persistence entities
 * using private copy helpers. A provider's schedule is stored as one frequency in seconds but is
 * edited as days, hours and minutes. getProviderObject and getProviderUpdateObject add those parts
 * into seconds, and translateProviderUIObject splits the seconds back out. Plugin property values
 * are tied to their definitions for the chosen format by property name. Failures are logged and
 * rethrown as NeptuneException, or as ValidationException carrying the manager's validation
 * messages when an EpgmgmtException is caught.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderPluginValue;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;
import com.ericsson.cms.epgmgmt.service.ICamelManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.util.StringUtils;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Description: This is the implementation class for Provider Request(s).
 */

public class ProviderService implements IEPGManagerProviderService,
        NeptuneRemoteService {

    // implementation of service class of IProviderManager to access business
    // methods
    private IProviderManager providerManager = (IProviderManager) InjectionUtil
            .injectInstance("cms/ProviderManager/local",
                    IProviderManager.class);
    // implementation of service class of IEPGMetadataManager to access business
    // methods
    private IEPGMetadataManager metadataManager = (IEPGMetadataManager) InjectionUtil
            .injectInstance("cms/EPGMetadataManager/local",
                    IEPGMetadataManager.class);
    // implementation of service class of IPluginPropertyManager to access
    // business methods
    private IPluginPropertyManager pluginManager = (IPluginPropertyManager) InjectionUtil
            .injectInstance("cms/PluginPropertyManager/local",
                    IPluginPropertyManager.class);
    // implementation of service class of IEPGPluginManager to access business
    // methods
    private IEPGPluginManager epgPluginManager = (IEPGPluginManager) InjectionUtil
            .injectInstance("cms/EPGPluginManager/local",
                    IEPGPluginManager.class);

    // implementation of service class of ICamelManager to access business
    // methods.
    private ICamelManager camelManager = (ICamelManager) InjectionUtil
            .injectInstance("cms/CamelManager/local", ICamelManager.class);

    // logger to log statements
    private static final Logger logger = Logger
            .getLogger(ProviderService.class);

    /****
     * 
     * @return
     * @throws NeptuneException
     */
    public List<UIProvider> getProviders() throws NeptuneException {
        // Declared outside the try so the conversion can run after the manager call succeeds.
        List<Provider> providerList;

        try {
            providerList = providerManager.getProviders();
        } catch (Exception ex) {
            // Any failure is logged and replaced by a new NeptuneException that carries only the
            // localized message, so callers never see the original exception type.
            logger.error(ex);
            throw new NeptuneException(ex.getLocalizedMessage());
        }
        // Conversion runs outside the try, so a runtime error while copying fields propagates as
        // is rather than wrapped in a NeptuneException.
        return getUIProviders(providerList);
    }

    /**
     * 
     * @param providerList
     * @return
     */
    private List<UIProvider> getUIProviders(List<Provider> providerList) {
        // Copies only the id and name of each provider, in the manager's order, and leaves every
        // other UIProvider field unset. An empty input gives an empty list.
        List<UIProvider> result = new ArrayList<UIProvider>();
        for (Provider provider : providerList) {
            UIProvider providerObj = new UIProvider();
            providerObj.setId(provider.getId());
            providerObj.setName(provider.getName());
            result.add(providerObj);
        }
        return result;

    }

    /***
     * 
     * @return
     * @throws NeptuneException
     */
    public List<UIEpgFormat> getEpgFormats() throws NeptuneException {
        List<EpgFormat> epgFormatList;
        try {
            // Formats are fetched for all providers at once. Errors are mapped to NeptuneException
            // the same way as in getProviders.
            epgFormatList = metadataManager.getAllProvidersEpgFormats();
        } catch (Exception ex) {
            logger.error(ex);
            throw new NeptuneException(ex.getLocalizedMessage());
        }
        return getUIEPGFormatList(epgFormatList);

    }

    /**
     * 
     * @param epgFormatList
     * @return
     */
    private List<UIEpgFormat> getUIEPGFormatList(List<EpgFormat> epgFormatList) {
        // Maps each entity's formatName onto the UI name and copies the id. Unlike
        // getUIEpgFormatObject, the jar name is not copied here.
        List<UIEpgFormat> uiepgFormatList = new ArrayList<UIEpgFormat>();
        for (EpgFormat epgFormat : epgFormatList) {

            UIEpgFormat uiEpgFormat = new UIEpgFormat();
            uiEpgFormat.setId(epgFormat.getId());
            uiEpgFormat.setName(epgFormat.getFormatName());
            uiepgFormatList.add(uiEpgFormat);

        }
        return uiepgFormatList;
    }

    /**
     * 
     * @return
     * @throws NeptuneException
     */
    public List<UIEndPointDetails> getEndPointList() throws NeptuneException {
        List<EndpointDetails> endPointDetails;
        try {
            // Endpoint types come from the metadata manager, and any failure becomes a
            // NeptuneException.
            endPointDetails = metadataManager.getAllEndpointDetails();
        } catch (Exception ex) {
            logger.error(ex);
            throw new NeptuneException(ex.getLocalizedMessage());
        }

        return getUIEndPointList(endPointDetails);
    }

    /**
     * 
     * @param endPointDetails
     * @return
     */
    private List<UIEndPointDetails> getUIEndPointList(
            List<EndpointDetails> endPointDetails) {
        List<UIEndPointDetails> uiendPointList = new ArrayList<UIEndPointDetails>();
        for (EndpointDetails endPoint : endPointDetails) {
            UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
            uiEndPointDtls.setId(endPoint.getId());
            // The entity name is converted to text with toString, so a null name on any entry
            // raises a NullPointerException that is not wrapped.
            uiEndPointDtls.setName(endPoint.getName().toString());
            uiendPointList.add(uiEndPointDtls);
        }
        return uiendPointList;
    }

    /**
     * 
     * @param uiProvider
     * @return
     * @throws ValidationException
     * @throws NeptuneException
     */
    @Override
    public Long createProvider(UIProvider uiProvider) throws NeptuneException {
        // The initial 0 is replaced by the value that create returns. Every failure leaves by
        // exception, so this default is not what an error returns.
        Long providerId = 0L;
        Provider newProvider = null;

        try {
            // Definitions for the chosen format are loaded first because getProviderObject matches
            // each UI property against them by name to get the definition id.
            List<PluginPropertyEntity> originalPluginPropertyList = pluginManager
                    .getPluginProperties(uiProvider.getFormatDetails().getId());
            newProvider = getProviderObject(uiProvider,
                    originalPluginPropertyList);

            // The endpoint type id and the format type id go to create as separate arguments,
            // because getEndPointObject copies no endpoint type onto the retrieval details.
            providerId = providerManager.create(uiProvider.getRetrievalDetails()
                    .getEndpointTypeDetails().getId(), newProvider,
                    uiProvider.getFormatTypeId());
        } catch (Exception e) {
            logger.error(e);
            // A manager validation failure is rethrown as ValidationException with the manager's
            // message list. Any other failure becomes a NeptuneException holding only the
            // localized text.
            if (e instanceof EpgmgmtException) {
                throw new ValidationException(
                        ((EpgmgmtException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
        return providerId;
    }

    /**
     * 
     * @param uiProvider
     * @throws NeptuneException
     */
    @Override
    public List<String> validateProviderPlugin(UIProvider uiProvider)
            throws NeptuneException {
        // On a normal return this list is empty. Once any property reports an error, the messages
        // are thrown inside the try, caught below and rethrown as a NeptuneException. Its text is
        // the list's toString, in the form "[label: message<BR>, label: message<BR>]".
        List<String> errorMessagesList = new ArrayList<String>();
        Provider provider = null;
        try {
            // To obtain jarname to be used for loading the plugin class
            EpgFormat epgFormat = metadataManager
                    .getEpgFormatDetailsbyId(uiProvider.getFormatDetails()
                            .getId());
            // The provider is built the same way as in createProvider, so validation sees the same
            // computed frequency and the same property-to-definition links.
            List<PluginPropertyEntity> originalPluginPropertyList = pluginManager
                    .getPluginProperties(uiProvider.getFormatDetails().getId());
            provider = getProviderObject(uiProvider, originalPluginPropertyList);
            // When no stored format exists for the id, the jar name taken from the UI object is
            // kept. Otherwise the stored jar name replaces it before the plugin manager validates.
            if (epgFormat != null) {
                provider.getEpgFormat().setJarName(epgFormat.getJarName());
            }
            List<PluginProperty> pluginList = epgPluginManager
                    .validateProviderProperties(provider);
            for (PluginProperty pluginProperty : pluginList) {
                // Only properties with a non-empty error message count. Each one becomes "label:
                // message" followed by an HTML line break, which separates the messages in the
                // final text.
                if (pluginProperty.getErrorMessage() != null
                        && pluginProperty.getErrorMessage().length() > 0) {
                    errorMessagesList
                            .add(pluginProperty.getUiLabel() + ": "
                                    + pluginProperty.getErrorMessage()
                                    + "<BR>");
                }
            }
            if (errorMessagesList.size() > 0) {
                throw new NeptuneException((errorMessagesList.toString()));
            }
        } catch (Exception e) {
            logger.error(e);
            throw new NeptuneException((e.getLocalizedMessage()));
        }

        return errorMessagesList;
    }

    /**
     * 
     * @param name
     * @return whether a provider of this name exists
     * @throws NeptuneException
     */
    @Override
    public Boolean getProviderByName(String name) throws NeptuneException {
        try {
            // Answers existence only: true when the manager returns a non-null provider for the
            // name. Failures here are rethrown without being logged.
            return providerManager.getProviderByName(name) != null;
        } catch (Exception e) {
            if (e instanceof EpgmgmtException) {
                throw new ValidationException(
                        ((EpgmgmtException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }

    }

    /**
     * 
     * @param providerId
     * @return
     * @throws NeptuneException
     */
    @Override
    public UIProvider getProvider(Long providerId) throws NeptuneException {
        Provider provider = null;
        try {
            // A null result from the manager is not treated as an error. translateProviderUIObject
            // then returns an empty UIProvider.
            provider = providerManager.getProvider(providerId);
        } catch (Exception ex) {
            logger.error(ex);
            throw new NeptuneException(ex.getLocalizedMessage());
        }
        return translateProviderUIObject(provider);
    }

    /**
     * Builds the provider from the submitted UI fields alone, without calling any manager, and
     * asks camelManager whether its route is running. FALSE is only the starting value, since
     * every failure throws instead of returning it.
     */
    @Override
    public Boolean getProviderRouteStatus(UIProvider uiProvider)
            throws NeptuneException {
        Boolean routeStatus = Boolean.FALSE;
        try {
            Provider existingProvider = getProviderUpdateObject(uiProvider);
            routeStatus = camelManager.isProviderRouteRunning(existingProvider);
        } catch (Exception e) {
            logger.error(e);
            if (e instanceof EpgmgmtException) {
                throw new ValidationException(
                        ((EpgmgmtException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
        return routeStatus;
    }

    /**
     * Rebuilds the provider from the submitted form and saves it. Only the format and the endpoint
     * type are reloaded through the metadata manager by their ids. Every other provider and
     * endpoint field, including the endpoint id, comes from the UI object; existingProvider holds
     * UI values only.
     */
    @Override
    public void update(UIProvider uiprovider) throws NeptuneException {
        try {

            // Also writes the recomputed frequency in seconds back onto uiprovider as a side
            // effect.
            Provider existingProvider = getProviderUpdateObject(uiprovider);
            EpgFormat epgFormat = metadataManager
                    .getEpgFormatDetailsbyId(uiprovider.getFormatDetails()
                            .getId());
            List<PluginPropertyEntity> originalPluginPropertyList = pluginManager
                    .getPluginProperties(uiprovider.getFormatDetails().getId());
            EndpointDetails endpointTypeDetails = metadataManager
                    .getEndpointDetailsbyId(uiprovider.getRetrievalDetails()
                            .getEndpointTypeDetails().getId());
            // A fresh Endpoint is assembled so it carries the looked-up endpoint type, which
            // getEndPointUpdateObject does not set, together with the id and connection fields
            // copied from the UI.
            Endpoint retrievalDetails = new Endpoint();
            retrievalDetails.setEndpointTypeDetails(endpointTypeDetails);
            retrievalDetails.setId(existingProvider.getRetrievalDetails()
                    .getId());
            retrievalDetails.setServerIp(existingProvider.getRetrievalDetails()
                    .getServerIp());
            retrievalDetails.setPort(existingProvider.getRetrievalDetails()
                    .getPort());
            retrievalDetails.setFolder(existingProvider.getRetrievalDetails()
                    .getFolder());
            retrievalDetails.setFileName(existingProvider.getRetrievalDetails()
                    .getFileName());
            retrievalDetails.setUserName(existingProvider.getRetrievalDetails()
                    .getUserName());
            retrievalDetails.setPassword(existingProvider.getRetrievalDetails()
                    .getPassword());
            retrievalDetails.setDoneFile(existingProvider.getRetrievalDetails()
                    .getDoneFile());
            // This second Provider takes the UI-derived fields plus the reloaded format, so the
            // stored format name and jar name are saved instead of the UI's copies.
            Provider provider = new Provider();
            provider.setId(existingProvider.getId());
            provider.setName(existingProvider.getName());
            provider.setContact(existingProvider.getContact());
            provider.setEmail(existingProvider.getEmail());
            provider.setEpgFormat(epgFormat);
            provider.setActive(existingProvider.isActive());
            provider.setFrequency(existingProvider.getFrequency());
            provider.setRetrievalDetails(retrievalDetails);
            List<ProviderPluginValue> pluginEntityList = new ArrayList<ProviderPluginValue>();
            // Values are rebuilt against this new provider, not existingProvider, so each
            // ProviderPluginValue points at the object that is actually passed to update.
            pluginEntityList = getPluginPropertieValues(
                    uiprovider.getPluginPropertyValues(), provider,
                    originalPluginPropertyList);
            provider.setPluginPropertyValues(pluginEntityList);

            providerManager.update(provider);
        } catch (Exception e) {
            logger.error(e);
            if (e instanceof EpgmgmtException) {
                throw new ValidationException(
                        ((EpgmgmtException) e).getValidationMessages());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }

    }

    /**
     * 
     * @param provider
     * @return
     */
    private UIProvider translateProviderUIObject(Provider provider) {
        // Returns an empty UIProvider instead of null when provider is null, so getProvider always
        // hands back an object.
        UIProvider uiProviderObj = new UIProvider();

        if (provider != null) {
            uiProviderObj.setId(provider.getId());
            uiProviderObj.setName(provider.getName());
            uiProviderObj.setEmail(provider.getEmail());
            uiProviderObj.setContact(provider.getContact());
            uiProviderObj.setActive(provider.isActive());
            // Splits the stored frequency in seconds into days, hours and minutes.
            // TimeUnit.convert truncates, so leftover seconds below a minute are dropped. Example:
            // 90061 s gives 1 day (86400 s); the remainder 3661 gives 1 hour (3600 s); the
            // remainder 61 gives 1 minute.
            Long days = TimeUnit.DAYS.convert(provider.getFrequency(),
                    TimeUnit.SECONDS);
            Long daySeconds = TimeUnit.SECONDS.convert(days, TimeUnit.DAYS);
            Long remainingSecHoursMinutes = provider.getFrequency()
                    - daySeconds;

            Long hours = TimeUnit.HOURS.convert(remainingSecHoursMinutes,
                    TimeUnit.SECONDS);
            Long hoursSeconds = TimeUnit.SECONDS.convert(hours, TimeUnit.HOURS);
            Long remainingSecMinutes = remainingSecHoursMinutes - hoursSeconds;

            Long minutes = 0L;
            // Minimum one minute is required.
            if (remainingSecMinutes < 60 && days <= 0 && hours <= 0) {
                minutes = 1L;
            } else {
                minutes = TimeUnit.MINUTES.convert(remainingSecMinutes,
                        TimeUnit.SECONDS);
            }
            uiProviderObj.setDays(days);
            uiProviderObj.setHours(hours);
            uiProviderObj.setMinutes(minutes);
            // The raw seconds total is passed along as well, so the UI object has both the exact
            // value and its split.
            uiProviderObj.setFrequency(provider.getFrequency());
            uiProviderObj.setRetrievalDetails(getUIEndPointObject(provider
                    .getRetrievalDetails()));
            uiProviderObj.setFormatDetails(getUIEpgFormatObject(provider
                    .getEpgFormat()));

            List<ProviderPluginValue> providerPluginEntity = new ArrayList<ProviderPluginValue>();
            List<UIPluginProperty> uiProviderPlugin = new ArrayList<UIPluginProperty>();
            providerPluginEntity = provider.getPluginPropertyValues();
            List<PluginProperty> pluginPropertyList = new ArrayList<PluginProperty>();
            // Definitions for the provider's format supply labels and tooltips. They are fetched
            // once and scanned again for every stored value.
            pluginPropertyList = epgPluginManager
                    .getProperties(uiProviderObj.getFormatDetails().getId());
            for (ProviderPluginValue providerPlugin : providerPluginEntity) {
                PluginPropertyEntity pluginPropertyEntity = new PluginPropertyEntity();
                UIPluginProperty uiPluginProperty = new UIPluginProperty();
                pluginPropertyEntity = providerPlugin.getPluginPropertyEntity();
                uiPluginProperty.setPropertyName(pluginPropertyEntity
                        .getPropertyName());
                uiPluginProperty.setPropertyDefaultValue(pluginPropertyEntity
                        .getPropertyDefaultValue());
                uiPluginProperty.setPropertyValue(providerPlugin.getValue());
                uiPluginProperty.setId(providerPlugin.getId());

                for (PluginProperty pluginProperty : pluginPropertyList) {
                    // Names are matched ignoring case, unlike in getProviderPluginPropertieValues,
                    // and the first match wins. A blank label falls back to the property name and
                    // a blank tooltip to an empty string. A value with no matching definition gets
                    // neither a label nor a tooltip.
                    if (uiPluginProperty.getPropertyName().equalsIgnoreCase(
                            pluginProperty.getName())) {
                        uiPluginProperty.setUiLabel(StringUtils
                                .isNotBlank(pluginProperty.getUiLabel()) ? pluginProperty
                                .getUiLabel() : uiPluginProperty
                                .getPropertyName());
                        uiPluginProperty
                                .setUiToolTip(StringUtils
                                        .isNotBlank(pluginProperty
                                                .getUiToolTip()) ? pluginProperty
                                        .getUiToolTip() : "");
                        break;
                    }
                }
                uiProviderPlugin.add(uiPluginProperty);
            }
            uiProviderObj.setPluginPropertyValues(uiProviderPlugin);
        }

        return uiProviderObj;
    }

    /**
     * 
     * @param endPoint
     * @return
     */
    private UIEndPoint getUIEndPointObject(Endpoint endPoint) {
        // Copies every connection field, including the password, and maps doneFile onto fileCheck.
        // A null endpoint yields an empty UIEndPoint.
        UIEndPoint uiEndpoint = new UIEndPoint();
        if (endPoint != null) {
            uiEndpoint.setFileName(endPoint.getFileName());
            uiEndpoint.setId(endPoint.getId());
            uiEndpoint.setFolder(endPoint.getFolder());
            uiEndpoint.setServerIp(endPoint.getServerIp());
            uiEndpoint.setPort(endPoint.getPort());
            uiEndpoint.setUserName(endPoint.getUserName());
            uiEndpoint.setPassword(endPoint.getPassword());
            uiEndpoint.setFileCheck(endPoint.getDoneFile());
            // Only the endpoint type's id is carried over by getUIEndPointDetailsObject.
            uiEndpoint.setEndpointTypeDetails(getUIEndPointDetailsObject(endPoint
                    .getEndpointTypeDetails()));
        }
        return uiEndpoint;
    }

    /**
     * 
     * @param epgFormat
     * @return
     */
    private UIEpgFormat getUIEpgFormatObject(EpgFormat epgFormat) {
        // Unlike getUIEPGFormatList, this also copies the jar name. A null format gives an empty
        // object.
        UIEpgFormat uiEpgFormat = new UIEpgFormat();
        if (epgFormat != null) {
            uiEpgFormat.setId(epgFormat.getId());
            uiEpgFormat.setName(epgFormat.getFormatName());
            uiEpgFormat.setJarName(epgFormat.getJarName());
        }
        return uiEpgFormat;

    }

    /**
     * 
     * @param endPointDtls
     * @return
     */
    private UIEndPointDetails getUIEndPointDetailsObject(
            EndpointDetails endPointDtls) {
        // Only the id is copied, and the name stays unset on the returned object.
        UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
        if (endPointDtls != null) {
            uiEndPointDtls.setId(endPointDtls.getId());
        }
        return uiEndPointDtls;
    }

    /**
     * 
     * @param uiProvider
     * @param originalPropertyEntityList
     * @return
     */

    public Provider getProviderObject(UIProvider uiProvider,
            List<PluginPropertyEntity> originalPropertyEntityList) {

        // When uiProvider is null, the result is a Provider holding only its defaults.
        Provider provider = new Provider();
        if (uiProvider != null) {
            // The frequency is the sum of the three parts in seconds; for example, 1 day, 2 hours
            // and 30 minutes is 86400 + 7200 + 1800 = 95400. It is written back to uiProvider
            // first and then copied from there, so the caller's object changes too.
            Long frequency = TimeUnit.SECONDS.convert(uiProvider.getDays(),
                    TimeUnit.DAYS)
                    + TimeUnit.SECONDS.convert(uiProvider.getHours(),
                            TimeUnit.HOURS)
                    + TimeUnit.SECONDS.convert(uiProvider.getMinutes(),
                            TimeUnit.MINUTES);
            uiProvider.setFrequency(frequency);
            UIEndPoint uiendPoint = uiProvider.getRetrievalDetails();
            provider.setContact(uiProvider.getContact());
            provider.setEmail(uiProvider.getEmail());
            provider.setFrequency(uiProvider.getFrequency());
            provider.setName(uiProvider.getName());
            provider.setActive(uiProvider.isActive());
            // A zero or negative id leaves the provider id unset.
            if (uiProvider.getId() > 0) { // a positive id refers to an
                                          // existing provider
                provider.setId(uiProvider.getId());
            }
            UIEpgFormat uiEpgFormat = uiProvider.getFormatDetails();
            provider.setEpgFormat(getEpgFormatObject(uiEpgFormat));
            // getEndPointObject copies neither an endpoint id nor an endpoint type onto the
            // retrieval details.
            provider.setRetrievalDetails(getEndPointObject(uiendPoint));
            List<ProviderPluginValue> pluginEntityList = new ArrayList<ProviderPluginValue>();
            // Each value is linked back to this provider through setProvider before the list is
            // attached.
            pluginEntityList = getPluginPropertieValues(
                    uiProvider.getPluginPropertyValues(), provider,
                    originalPropertyEntityList);
            provider.setPluginPropertyValues(pluginEntityList);

        }

        return provider;
    }

    /**
     * 
     * @param uiPropertyList
     * @param provider
     * @param originalPropertyEntityList
     * @return
     */
    private List<ProviderPluginValue> getPluginPropertieValues(
            List<UIPluginProperty> uiPropertyList, Provider provider,
            List<PluginPropertyEntity> originalPropertyEntityList) {
        // Produces one value per UI property, in the same order, even when a property has no
        // matching definition. Such a value then holds a definition with no id.
        List<ProviderPluginValue> pluginEntityList = new ArrayList<ProviderPluginValue>();
        // The UI list must not be null; an empty list gives an empty result.
        for (UIPluginProperty uiPlugin : uiPropertyList) {
            ProviderPluginValue providerPluginEntity = new ProviderPluginValue();
            providerPluginEntity.setPluginPropertyEntity(getProviderPluginPropertieValues(
                    uiPlugin, originalPropertyEntityList));
            providerPluginEntity.setProvider(provider);
            providerPluginEntity.setValue(uiPlugin.getPropertyValue());
            pluginEntityList.add(providerPluginEntity);
        }

        return pluginEntityList;

    }

    /**
     * 
     * @param uiProviderProperty
     * @param originalPropertyEntityList
     * @return
     */
    public PluginPropertyEntity getProviderPluginPropertieValues(
            UIPluginProperty uiProviderProperty,
            List<PluginPropertyEntity> originalPropertyEntityList) {
        // Matches by exact, case-sensitive property name and stops at the first match. Only the id
        // comes from the stored definition; the name and default value come from the UI object.
        // With no match, the entity returned is blank rather than null.
        PluginPropertyEntity newPluginEntity = new PluginPropertyEntity();
        for (PluginPropertyEntity originalPluginEntity : originalPropertyEntityList) {
            if (originalPluginEntity.getPropertyName().equals(
                    uiProviderProperty.getPropertyName())) {
                newPluginEntity.setId(originalPluginEntity.getId());
                newPluginEntity.setPropertyName(uiProviderProperty
                        .getPropertyName());
                newPluginEntity.setPropertyDefaultValue(uiProviderProperty
                        .getPropertyDefaultValue());
                break;
            }
        }
        return newPluginEntity;
    }

    /**
     * 
     * @param uiProvider
     * @return
     */
    private Provider getProviderUpdateObject(UIProvider uiProvider) {

        // Mirrors getProviderObject but builds no plugin values and keeps the endpoint id, so the
        // result describes the provider exactly as submitted in the form.
        Provider provider = new Provider();
        if (uiProvider != null) {
            // Uses the same seconds sum as getProviderObject and also writes it back onto
            // uiProvider.
            Long frequency = TimeUnit.SECONDS.convert(uiProvider.getDays(),
                    TimeUnit.DAYS)
                    + TimeUnit.SECONDS.convert(uiProvider.getHours(),
                            TimeUnit.HOURS)
                    + TimeUnit.SECONDS.convert(uiProvider.getMinutes(),
                            TimeUnit.MINUTES);
            uiProvider.setFrequency(frequency);

            UIEndPoint uiendPoint = uiProvider.getRetrievalDetails();

            provider.setContact(uiProvider.getContact());
            provider.setEmail(uiProvider.getEmail());
            provider.setFrequency(uiProvider.getFrequency());
            provider.setName(uiProvider.getName());
            provider.setActive(uiProvider.isActive());
            if (uiProvider.getId() > 0) { // a positive id refers to an
                                          // existing provider
                provider.setId(uiProvider.getId());
            }

            UIEpgFormat uiEpgFormat = uiProvider.getFormatDetails();

            provider.setEpgFormat(getEpgFormatObject(uiEpgFormat));
            provider.setRetrievalDetails(getEndPointUpdateObject(uiendPoint));
        }
        return provider;
    }

    /**
     * Copies the endpoint id along with the connection fields, which lets update reuse that id for
     * the saved retrieval details. The endpoint type is left unset, and null input gives an empty
     * Endpoint.
     */
    private Endpoint getEndPointUpdateObject(UIEndPoint uiendPoint) {
        Endpoint endPoint = new Endpoint();
        if (uiendPoint != null) {
            endPoint.setId(uiendPoint.getId());
            endPoint.setFileName(uiendPoint.getFileName());
            endPoint.setFolder(uiendPoint.getFolder());
            endPoint.setPassword(uiendPoint.getPassword());
            endPoint.setPort(uiendPoint.getPort());
            endPoint.setServerIp(uiendPoint.getServerIp());
            endPoint.setUserName(uiendPoint.getUserName());
            endPoint.setDoneFile(uiendPoint.getFileCheck());
        }
        return endPoint;
    }

    /**
     * Same as getEndPointUpdateObject except that no id is copied. It serves the create and
     * validate paths through getProviderObject.
     */
    private Endpoint getEndPointObject(UIEndPoint uiendPoint) {

        Endpoint endPoint = new Endpoint();

        if (uiendPoint != null) {
            endPoint.setFileName(uiendPoint.getFileName());
            endPoint.setFolder(uiendPoint.getFolder());
            endPoint.setPassword(uiendPoint.getPassword());
            endPoint.setPort(uiendPoint.getPort());
            endPoint.setServerIp(uiendPoint.getServerIp());
            endPoint.setUserName(uiendPoint.getUserName());
            endPoint.setDoneFile(uiendPoint.getFileCheck());
        }
        return endPoint;

    }

    /**
     * 
     * @param uiEpgFormat
     * @return
     */
    private EpgFormat getEpgFormatObject(UIEpgFormat uiEpgFormat) {

        // Copies the id, name and jar name. A null input gives an empty format rather than null.
        EpgFormat epgFormatObject = new EpgFormat();
        if (uiEpgFormat != null) {
            epgFormatObject.setId(uiEpgFormat.getId());
            epgFormatObject.setFormatName(uiEpgFormat.getName());
            epgFormatObject.setJarName(uiEpgFormat.getJarName());
        }
        return epgFormatObject;
    }

    @Override
    public void removeProviderById(final Long providerId)
            throws NeptuneException {
        try {
            // Deletion is left entirely to the provider manager. Any failure is logged and becomes
            // a NeptuneException.
            providerManager.removeProviderById(providerId);
        } catch (Exception ex) {
            logger.error(ex);
            throw new NeptuneException(ex.getLocalizedMessage());
        }

    }

    /**
     * Fixed relative path string reported through NeptuneRemoteService for this service.
     */
    public String getRelativePath() {
        return "service/epgmgmt/IEPGManagerProviderService";
    }

    public Class<?> getServiceImplementation() {
        // Returns the runtime class, so a subclass would report itself rather than
        // ProviderService.
        return getClass();
    }

}
