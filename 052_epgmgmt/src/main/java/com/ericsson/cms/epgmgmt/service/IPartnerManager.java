package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;

import java.util.List;

/**
 * Partner manager interface supply the partner operations against DB
 */
public interface IPartnerManager {

    /**
     * Throws the checked DataValidationException, so every caller must catch it or declare it.
     */
    long create(Partner partner) throws DataValidationException;

    Partner getPartner(long partnerId);

    List<Partner> getAllPartners();

    Partner getPartnerByName(String name);

    Partner getPartnerByUuid(String providerId);

    void removePartnerById(long partnerId);

    void update(Partner partner) throws DataValidationException;

    /**
     * Returns Provider entities, while the no-argument getAllProviders returns Partner, so the two
     * overloads are not interchangeable.
     */
    List<Provider> getAllProviders(boolean isActivatedOnly);

    /**
     * Returns Publisher entities, while the no-argument getAllPublishers returns Partner.
     */
    List<Publisher> getAllPublishers(boolean isActivatedOnly);

    List<Partner> getAllPartners(boolean isActivatedOnly);

    /**
     * Get all active partners list which can be an upper stream provider
     * @return List of upper stream partners
     */
    List<Partner> getAllProviders();

    /**
     * Get all active partners list which can be a downstream Publisher
     * @return List of downstream publisher partners
     */
    List<Partner> getAllPublishers();

    Provider getProvider(long partnerId);

    Publisher getPublisher(long partnerId);

    Publisher getPublisherByName(String name);

    Provider getProviderByName(String name);

    long countProviders();

    long countPublishers();

    List<String> getPartnerUuids();

    /**
     * Takes UUID strings and returns Long ids; the list holds Strings whatever its parameter name
     * says.
     */
    List<Long> mapUuidToId(List<String> allRuleSetsByTaskId);

}
