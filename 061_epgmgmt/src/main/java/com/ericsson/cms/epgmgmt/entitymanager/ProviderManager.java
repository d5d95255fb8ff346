package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderPluginValue;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.ericsson.cms.epgmgmt.validation.ErrorMessages;
import com.ericsson.cms.epgmgmt.validation.IProviderValidator;
import com.ericsson.cms.epgmgmt.validation.ProviderValidator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class Implements Provider Manager tasks specification as specified by
 * IProviderManager interface.
 */

@Stateless
@Local(IProviderManager.class)
public class ProviderManager implements IProviderManager {

    /**
     * Logger for this class
     */
    private static final Log logger = LogFactory.getLog(ProviderManager.class);

    /**
     * Entity Manager
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.IProviderManager#create(com.ericsson
     * .cms.epgmgmt.entity.Provider)
     */

    /**
     * Creates and persists the {@link Provider} object
     * @param provider Provider
     */
    public boolean create(Provider provider) {
        if (logger.isDebugEnabled()) {
            logger.debug("create(Provider) - start");
        }
        // Any RuntimeException from defaulting or persisting is logged and turned into a false
        // result instead of being rethrown, so callers must check the return value.
        try {

            /* Epg Format set in caller method */

            /* Set Default Plugin Property for Provider */
            setPluginPropertyValuesToDefault(provider);

            /*
             * Persist the Retrieval Details before the Provider that
             * refers to them.
             */
            entityManager.persist(provider.getRetrievalDetails());
            // The retrieval details are persisted first because the provider refers to them;
            // reversing the order would persist the provider with an unmanaged reference.
            entityManager.persist(provider);
        } catch (RuntimeException rtEx) {
            logger.error("create(Provider)", rtEx);
            return false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("create(Provider) - end");
        }
        return true;
    }

    /**
     * Gets the provider details
     * @param id the provider id
     * @return Provider
     */
    @Override
    public Provider getProvider(long id) {
        if (logger.isDebugEnabled()) {
            logger.debug("getProvider(long) - start");
        }
        Provider provider = null;
        try {
            // find returns null for an unknown id, so callers get null rather than an exception.
            provider = entityManager.find(Provider.class, id);
        } catch (RuntimeException rtEx) {
            logger.error("getProvider(long)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getProvider(long) - end");
        }
        return provider;
    }

    /**
     * Gets the provider list
     * @return List<Provider>
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Provider> getProviders() {
        if (logger.isDebugEnabled()) {
            logger.debug("getProviders() - start");
        }
        List<Provider> providersList = null;
        Query query;
        try {
            // Returns whatever the named query yields; an empty table gives an empty list, not
            // null.
            query = entityManager.createNamedQuery("Provider.findAll");
            providersList = query.getResultList();
        } catch (RuntimeException rtEx) {
            logger.error("getProviders()", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getProviders() - end");
        }
        return providersList;
    }

    /**
     * Removes the Provider with specified id.
     * @param id the provider id to be removed
     */
    public void removeProviderById(long id) {
        if (logger.isDebugEnabled()) {
            logger.debug("removeProviderById(long) - start");
        }
        Provider provider = null;
        try {
            // An unknown id makes find return null, and remove then throws, which is logged and
            // rethrown here.
            provider = entityManager.find(Provider.class, id);
            entityManager.remove(provider);
        } catch (RuntimeException rtEx) {
            logger.error("removeProviderById(long)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("removeProviderById(long) - end");
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.IProviderManager#getProviderByName(java
     * .lang.String)
     */
    /**
     * Gets the provider by name
     * @param name the provider name
     * @return Provider
     */
    public Provider getProviderByName(String name) {
        if (logger.isDebugEnabled()) {
            logger.debug("getProviderByName(String) - start");
        }
        Provider provider = null;
        Query query;

        try {
            query = entityManager.createNamedQuery("Provider.byName");
            query.setParameter("NAME", name);
            // getSingleResult throws NonUniqueResultException when two providers share the name;
            // that falls to the RuntimeException branch and is rethrown.
            provider = (Provider) query.getSingleResult();
        } catch (NoResultException etEx) {
            /*
             * Since there can be only zero or one Provider per given Name a new
             * Exception is thrown when there are more than one element returned
             * by getSingleResult
             */
            return provider;
        } catch (RuntimeException rtEx) {
            logger.error("getProviderByName(String)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getProviderByName(String) - end");
        }
        return provider;

    }

    /**
     * Modifies Provider information. Provider name cannot be modified.
     * @param provider Provider
     * @throws EpgmgmtException
     */
    public void update(Provider provider) throws EpgmgmtException {
        if (logger.isDebugEnabled()) {
            logger.debug("update(Provider) - start");
        }
        try {
            /* EpgFormatType can't be modified by Operator */

            /* Validate Provider Data on User Inputs including Endpoint */
            validateProvider(provider, provider.getRetrievalDetails().getEndpointTypeDetails().getId(), true);

            // Assumes the provider exists; an unknown id leaves existingProvider null and the next
            // line throws.
            Provider existingProvider = entityManager.find(Provider.class, provider.getId());

            // Update Provider Plugin Values
            List<ProviderPluginValue> ppvs = existingProvider.getPluginPropertyValues();
            // The managed collection is cleared and refilled in place rather than replaced, so the
            // stored list object is kept and old rows are swapped for the incoming ones.
            if (ppvs != null) {
                ppvs.clear();
                if (provider.getPluginPropertyValues() != null) {
                    ppvs.addAll(provider.getPluginPropertyValues());
                }
                // The incoming provider is pointed at the managed list so the merge below carries
                // the refilled collection instead of a detached copy.
                provider.setPluginPropertyValues(ppvs);
            }

            // merge returns the managed instance; the update date must be set on that result,
            // because setting it on the detached argument would not be saved.
            existingProvider = entityManager.merge(provider);
            existingProvider.setUpdateDate(new Date());
        } catch (EpgmgmtException ex) {
            throw ex;
        } catch (RuntimeException rtEx) {
            logger.error("update(Provider)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("update(Provider) - end");
        }
    }

    /**
     * Validates the Provider details with {@link IProviderValidator}
     * object
     * @param provider
     * @param endPointID
     * @param isUpdate
     * @throws EpgmgmtException
     */
    private void validateProvider(Provider provider, Long endPointID, boolean isUpdate)
            throws EpgmgmtException {
        // A new validator is built per call around the current transaction's entity manager.
        IProviderValidator providerValidator = new ProviderValidator(entityManager);
        try {
            EndpointDetails ed = entityManager.find(EndpointDetails.class, endPointID);
            providerValidator.validateProvider(provider, ed, isUpdate);
        } catch (EpgmgmtException e) {
            throw e;
        } catch (Exception e) {
            // Any non-EpgmgmtException during validation, including a null endpoint id reaching
            // find, is reported only as a generic "Validation failed".
            logger.error("Exception inside epgmgmt Validation ", e);
            throw new EpgmgmtException("Validation failed");
        }
    }

    /**
     * Creates the Provider with {@link EndpointDetails} and
     * {@link EpgFormat} ids.
     * @param endPointDetailsID
     * @param provider
     * @param formatTypeID
     * @return
     * @throws EpgmgmtException
     */
    public Long create(Long endPointDetailsID, Provider provider, Long formatTypeID)
            throws EpgmgmtException {
        if (logger.isDebugEnabled()) {
            logger.debug("create(Long, Provider,Long) - start");
        }

        // This block check is provider is duplicate or not
        try {
            // The duplicate check runs before validation, so a name clash is reported even when
            // other fields are also invalid.
            Provider providerObj = getProviderByName(provider.getName());
            logger.debug("create(Long, Provider) - start provider.getName() :" + provider.getName());
            if (providerObj != null) {

                List<String> errorMessages = new ArrayList<String>();
                String tempvalues = "";
                // The message is formatted with one empty-string argument, so any {0} placeholder
                // in the duplicate message renders empty.
                Object[] values = {tempvalues};
                errorMessages.add(MessageFormat.format(
                        ErrorMessages.getString("epgmgmt.duplicate.invalid"), values));
                throw new EpgmgmtException(errorMessages);
            }

            validateProvider(provider, endPointDetailsID, false);
            EndpointDetails ed = entityManager.find(EndpointDetails.class, endPointDetailsID);

            logger.debug("create(Long, Provider) - start formatTypeID :" + formatTypeID);
            EpgFormat returnEpgFormat = entityManager.find(EpgFormat.class, formatTypeID);
            // If either the endpoint or the format id is unknown, nothing is persisted and an
            // EpgmgmtException is raised.
            if (ed == null || returnEpgFormat == null) {
                throw new EpgmgmtException("Endpoint details or EPG format not found");
            }
            if (ed != null && returnEpgFormat != null) {
                provider.getRetrievalDetails().setEndpointTypeDetails(ed);
                provider.setEpgFormat(returnEpgFormat);
                // Defaults are filled only after the format is set, because the defaulting reads
                // the provider's EPG format.
                setPluginPropertyValuesToDefault(provider);
                entityManager.persist(provider.getRetrievalDetails());
                entityManager.persist(provider);
            }

        } catch (EpgmgmtException ex) {
            throw ex;
        } catch (RuntimeException rtEx) {
            logger.error("create(Long, Provider,Long)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("create(Long, Provider) - end");
        }
        // The id is read after persist, so it reflects whatever the persistence provider assigned
        // at that point.
        return provider.getId();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Provider> getProviderByFormat(EpgFormat epgFormat) {
        Query query = entityManager.createNamedQuery("Provider.byFormat");
        // Relies on epgFormat being non-null; a null argument throws a NullPointerException before
        // the query runs.
        query.setParameter("ID", Long.valueOf(epgFormat.getId()));
        return query.getResultList();
    }

    /**
     * Fills one plugin value per plugin property of the provider's format, each set to that
     * property's default, but only for non-ETV formats and only when the provider has no values
     * yet; existing values are never overwritten. Requires a non-null EPG format.
     */
    private void setPluginPropertyValuesToDefault(Provider provider) {

        // Default plugin property rows only exists for non legacy epgFormat
        if (!provider.getEpgFormat().isETV()
                && (provider.getPluginPropertyValues() == null || provider.getPluginPropertyValues()
                        .isEmpty())) {
            List<ProviderPluginValue> providerPluginValues = new ArrayList<ProviderPluginValue>();
            for (PluginPropertyEntity ppe : provider.getEpgFormat().getPluginProperties()) {
                ProviderPluginValue ppv = new ProviderPluginValue();
                ppv.setPluginPropertyEntity(ppe);
                ppv.setProvider(provider);
                ppv.setValue(ppe.getPropertyDefaultValue());
                providerPluginValues.add(ppv);
            }
            provider.setPluginPropertyValues(providerPluginValues);
        }
    }
}
