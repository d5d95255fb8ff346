/*
 * Creates, reads, updates and removes Publisher entities through the injected JPA entity manager,
 * with validation on create and update. Both create paths run PublisherValidator via
 * validatePublisher, fill default plugin property values from the publisher's EPG format, then
 * persist the publish details and the publisher. The three-argument create also rejects duplicate
 * names through getPublisherByName and resolves the endpoint and format ids first. Update keeps
 * the existing plugin value collection and swaps its contents before merging. Runtime failures are
 * logged and rethrown unchanged; validation failures reach callers as EpgmgmtException.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.PublisherPluginValue;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;
import com.ericsson.cms.epgmgmt.service.IPublisherManager;
import com.ericsson.cms.epgmgmt.validation.ErrorMessages;
import com.ericsson.cms.epgmgmt.validation.IPublisherValidator;
import com.ericsson.cms.epgmgmt.validation.PublisherValidator;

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
 * Stateless EJB exposed only through the IPublisherManager local interface. Its persistence
 * context is transaction scoped, so entities found, persisted or merged here stay managed only for
 * the current container transaction.
 */
@Stateless
@Local(IPublisherManager.class)
public class PublisherManager implements IPublisherManager {

    /**
     * Logger for this class
     */
    private static final Log logger = LogFactory.getLog(PublisherManager.class);

    /**
     * Entity Manager
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.IPublisherManager#create(com.ericsson
     * .cms.epgmgmt.entity.Publisher)
     */
    public void create(Publisher publisher) throws EpgmgmtException {
        if (logger.isDebugEnabled()) {
            logger.debug("create(Publisher) - start");
        }
        try {
            // The publisher must already carry publish details with endpoint details and an EPG
            // format, because validation and the default-value step dereference them. isUpdate is
            // false here, the same as in the three-argument create.
            validatePublisher(publisher, publisher.getPublishDetails().getEndpointTypeDetails()
                    .getId(), false);

            // Defaults are filled in before persist so that the generated plugin values are
            // already on the publisher when it is persisted.
            setPluginPropertyValuesToDefault(publisher);
            /*
             * Persist the Publish Details before the Publisher that
             * refers to them.
             */
            entityManager.persist(publisher.getPublishDetails());
            entityManager.persist(publisher);
        } catch (EpgmgmtException ex) {
            // Only this create logs validation failures before rethrowing them unchanged.
            logger.error("create epgexception Publisher error", ex);
            throw ex;
        } catch (RuntimeException rtEx) {
            logger.error("create(Publisher)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("create(Publisher) - end");
        }
    }

    /**
     * Creates the Publisher with the given endpoint details and format type ids
     * and returns its id.
     */
    public long create(Publisher publisher, Long endPointDetailsID, Long formatTypeID)
            throws EpgmgmtException {
        if (logger.isDebugEnabled()) {
            logger.debug("create(Publisher) - start");
        }
        try {
            // getPublisherByName returns null when no row matches, so any non-null result means
            // the name is taken. If several rows match, the query's exception is rethrown from
            // there as a RuntimeException and handled below.
            Publisher publisherObj = getPublisherByName(publisher.getName());
            logger.debug("create(publisher) - start publisher.getName() :" + publisher.getName());
            if (publisherObj != null) {
                List<String> errorMessages = new ArrayList<String>();
                String tempvalues = "";
                // The duplicate message key is formatted with a single empty-string argument.
                Object[] values = {tempvalues};
                errorMessages.add(MessageFormat.format(
                        ErrorMessages.getString("epgmgmt.publisher.duplicate.invalid"), values));
                throw new EpgmgmtException(errorMessages);
            }

            // Validation runs before the endpoint and format lookups. The endpoint is found again
            // here because validatePublisher keeps its own lookup local.
            validatePublisher(publisher, endPointDetailsID, false);
            EndpointDetails ed = entityManager.find(EndpointDetails.class, endPointDetailsID);
            
            logger.debug("create(Publisher) - start formatTypeID :" + formatTypeID);
            EpgFormat returnEpgFormat = entityManager.find(EpgFormat.class, formatTypeID);
            // If the endpoint or format id is unknown, nothing is persisted and an
            // EpgmgmtException is raised.
            if (ed != null && returnEpgFormat != null) {
                // The endpoint and format are attached before the defaults step, because
                // setPluginPropertyValuesToDefault reads the publisher's EPG format.
                publisher.getPublishDetails().setEndpointTypeDetails(ed);

                publisher.setEpgFormat(returnEpgFormat);
                setPluginPropertyValuesToDefault(publisher);
                entityManager.persist(publisher.getPublishDetails());
                entityManager.persist(publisher);
            } else {
                throw new EpgmgmtException("Endpoint details or EPG format not found");
            }

        } catch (EpgmgmtException ex) {
            throw ex;
        } catch (RuntimeException rtEx) {
            logger.error("create(Publisher,Long,Long)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("create(Publisher,Long,Long) - end");
        }
        // Returns the id read from the publisher after persist.
        return publisher.getId();
    }

    private void validatePublisher(Publisher publisher, Long endPointID, boolean isUpdate)
            throws EpgmgmtException {
        // A new validator is built on each call and shares this bean's entity manager.
        IPublisherValidator publisherValidator = new PublisherValidator(entityManager);
        try {
            EndpointDetails ed = entityManager.find(EndpointDetails.class, endPointID);
            publisherValidator.validatePublisher(publisher, ed, isUpdate);
        } catch (EpgmgmtException e) {
            throw e;
        } catch (Exception e) {
            logger.error("RuntimeException inside epgmgmt Validation ", e);
            throw new EpgmgmtException("Validation failed");
        }
    }

    /**
     * @see com.ericsson.cms.epgmgmt.service.IPublisherManager#getPublisher(long)
     */
    @Override
    public Publisher getPublisher(long id) {
        if (logger.isDebugEnabled()) {
            logger.debug("getPublisher(long) - start");
        }
        Publisher publisher = null;
        try {
            // find returns null for an unknown id, and that null is passed straight back to the
            // caller.
            publisher = entityManager.find(Publisher.class, id);
        } catch (RuntimeException rtEx) {
            logger.error("getPublisher(long)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getPublisher(long) - end");
        }
        return publisher;
    }

    /**
     * Gets the publisher information for the name
     * 
     * @return Publisher
     */
    public Publisher getPublisherByName(String publisherName) {
        if (logger.isDebugEnabled()) {
            logger.debug("getPublisherByName(String) - start");
        }

        Publisher publisher = null;
        Query query;
        try {
            query = entityManager.createNamedQuery("Publisher.byName");
            query.setParameter("NAME", publisherName);
            // A NoResultException here turns into a null return below. Any other runtime exception
            // is logged and rethrown.
            publisher = (Publisher) query.getSingleResult();
        } catch (NoResultException etEx) {
            /*
             * Since there can be only zero or one Publisher per given Name a new
             * Exception is thrown when there are more than one element returned
             * by getSingleResult
             */
            return publisher;
        } catch (RuntimeException rtEx) {
            logger.error("getPublisherByName(String)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getPublisherByName(String) - end");
        }
        return publisher;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.IPublisherManager#getPublishers
     * ()
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Publisher> getPublishers() {
        if (logger.isDebugEnabled()) {
            logger.debug("getPublishers() - start");
        }

        List<Publisher> publishers = null;
        Query query;
        try {
            query = entityManager.createNamedQuery("Publisher.findAll");
            // The named query's raw result list is returned unchecked as List<Publisher>.
            publishers = query.getResultList();
        } catch (RuntimeException rtEx) {
            logger.error("getPublishers()", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getPublishers() - end");
        }
        return publishers;
    }

    /**
     * @see 
     * com.ericsson.cms.epgmgmt.service.IPublisherManager
     * #removePublisherById(long)
     */
    public void removePublisherById(long id) {
        if (logger.isDebugEnabled()) {
            logger.debug("removePublisherById(long) - start");
        }
        Publisher publisher = null;
        try {
            // An unknown id makes find return null, and that null is handed to remove. Whatever
            // remove throws is logged and rethrown.
            publisher = entityManager.find(Publisher.class, id);
            entityManager.remove(publisher);

        } catch (RuntimeException rtEx) {
            logger.error("removePublisherById(long)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("removePublisherById(long) - end");
        }
    }

    /**
     * Modifies Publisher information. Publisher name cannot be modified. It
     * throws EpgMgmtException if requested data does not fulfill required
     * criteria.
     * 
     * @param publisher
     * @throws EpgmgmtException
     */
    public void update(Publisher publisher) throws EpgmgmtException {
        if (logger.isDebugEnabled()) {
            logger.debug("update(Publisher) - start");
        }
        // Update-mode validation uses the endpoint id taken from the incoming publisher's own
        // publish details.
        try {
            /* EpgFormatType can't be modified by Operator */
            validatePublisher(publisher, publisher.getPublishDetails().getEndpointTypeDetails()
                    .getId(), true);

            // Loads the managed copy only to reuse its plugin value list. For an unknown id this
            // is null, and the next line throws a NullPointerException that the RuntimeException
            // handler logs and rethrows.
            Publisher existingPublisher = entityManager.find(Publisher.class, publisher.getId());

            //Update Publisher Plugin Values
            List<PublisherPluginValue> ppvs = existingPublisher.getPluginPropertyValues();
            // Clears the managed list, refills it with the incoming values and gives that same
            // list to the incoming publisher. The merge then writes into the collection already
            // attached to the managed entity. Incoming null leaves the list empty; if the existing
            // list is null, the incoming list is merged as it is.
            if ( ppvs != null) {
                ppvs.clear();
                if(publisher.getPluginPropertyValues() != null) {
                    ppvs.addAll(publisher.getPluginPropertyValues());
                }
                publisher.setPluginPropertyValues(ppvs);
            }

            // merge returns the managed instance, so the update date is set on that instance,
            // where the change is tracked and saved with the transaction.
            existingPublisher = entityManager.merge(publisher);
            existingPublisher.setUpdateDate(new Date());

        } catch (EpgmgmtException ex) {
            throw ex;
        } catch (RuntimeException rtEx) {
            logger.error("update(Publisher)", rtEx);
            throw rtEx;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("update(Publisher) - end");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Publisher> getPublisherByFormat(EpgFormat epgFormat) {
        // Unlike the other queries there is no logging or wrapping here, and epgFormat must be
        // non-null.
        Query query = entityManager.createNamedQuery("Publisher.byFormat");
        query.setParameter("ID", Long.valueOf(epgFormat.getId()));
        return query.getResultList();
    }

    /**
     * Only applies when the format is not ETV and the publisher has no plugin values yet; existing
     * values are never overwritten. For example, a non-ETV format with three plugin properties and
     * an empty list gives three PublisherPluginValue rows, each linked to this publisher and
     * holding its property's default value.
     */
    private void setPluginPropertyValuesToDefault(Publisher publisher) {

        // Default plugin property rows only exists for non legacy epgFormat
        if (!publisher.getEpgFormat().isETV()
                && (publisher.getPluginPropertyValues() == null || publisher.getPluginPropertyValues()
                        .isEmpty())) {

            List<PublisherPluginValue> publisherPluginValues = new ArrayList<PublisherPluginValue>();

            for (PluginPropertyEntity ppe : publisher.getEpgFormat().getPluginProperties()) {
                PublisherPluginValue ppv = new PublisherPluginValue();
                ppv.setPluginPropertyEntity(ppe);
                ppv.setPublisher(publisher);
                ppv.setValue(ppe.getPropertyDefaultValue());
                publisherPluginValues.add(ppv);
            }

            publisher.setPluginPropertyValues(publisherPluginValues);
        }
    }
}
