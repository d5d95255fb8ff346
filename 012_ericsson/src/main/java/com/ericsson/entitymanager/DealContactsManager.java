/*
 * Stores, updates, deletes and queries deal contacts through JPA, writing an audit entry after
 * each change. Persist and merge first validate the contact against the contacts already stored
 * for its deal. A validation failure throws ContractManagerValidationException before the entity
 * manager is called. Audit text comes from a resource message filled with the contact's name and
 * id. getDealContacts builds its query from search criteria, filtering by deal and sorting by a
 * property the caller chooses.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.DealContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IDealContactsValidator;
import com.ericsson.ejb.DealContacts;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Home object for domain model class DealContacts.
 */
@Stateless
@Local(IDealContactsManager.class)
@SuppressWarnings({ "unchecked", "rawtypes" })
public class DealContactsManager implements IDealContactsManager {

    private static final Log log = LogFactory.getLog(DealContactsManager.class);

    // Created directly rather than injected; each bean instance holds one and validate uses it.
    private final IDealContactsValidator contactsValidator = new DealContactsValidator();

    @EJB
    private IAuditManager auditManager;

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    public void persist(final DealContacts transientInstance) throws ContractManagerValidationException {
        log.debug("persisting DealContacts instance");
        try {
            // Validation runs first, so an invalid contact is never persisted or audited.
            validate(transientInstance);
            entityManager.persist(transientInstance);
            log.debug("persist successful");

            // MessageFormat argument 0 is the contact's name and argument 1 its id, read after the
            // persist call.
            Object[] values = { transientInstance.getName(), transientInstance.getIdContact()
        };
            // The audit call is inside the try block, so a failure while logging the audit is
            // reported as "persist failed" and rethrown.
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.CREATE.getValue(), MessageFormat.format(AuditMessages.getString("audit.deal.contact.create"), values));

        } catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    // No validation happens before a removal.
    public void remove(final DealContacts persistentInstance) {
        log.debug("removing DealContacts instance");
        try {
            // The argument must be a managed instance for remove to accept it.
            entityManager.remove(persistentInstance);
            log.debug("remove successful");

            Object[] values = { persistentInstance.getName(), persistentInstance.getIdContact()
        };
            // The name and id come from the entity object passed in, after removal.
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.DELETE.getValue(), MessageFormat.format(AuditMessages.getString("audit.deal.contact.delete"), values));

        } catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    public DealContacts merge(final DealContacts detachedInstance) throws ContractManagerValidationException {
        log.debug("merging DealContacts instance");
        try {
            // The same validation as persist; the stored contacts for the deal may include this
            // contact's own row.
            validate(detachedInstance);
            DealContacts result = entityManager.merge(detachedInstance);
            log.debug("merge successful");

            Object[] values = { detachedInstance.getName(), detachedInstance.getIdContact()
        };
            // The audit values come from the detached argument, not from the merged result.
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.UPDATE.getValue(), MessageFormat.format(AuditMessages.getString("audit.deal.contact.update"), values));
            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    // Returns null when no row has this id.
    public DealContacts findById(final long id) {
        log.debug("getting DealContacts instance with id: " + id);
        try {
            DealContacts instance = entityManager.find(DealContacts.class, id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    // Returns every contact whose deal has this id, in no set order, or an empty list when there
    // are none.
    @Override
    public List<DealContacts> findByDeal(final long dealId) {
        try {
            Query query = entityManager.createQuery("SELECT contacts from DealContacts contacts WHERE contacts.deal.idDeal = " + dealId);
            log.debug("get successful");
            return query.getResultList();
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Gets the contacts of a deal, sorted by the given property.
     *
     * @return List<DealContacts>
     */
    public List<DealContacts> getDealContacts(final Long dealKey, final String sortProperty, final boolean isAscending) {
        // Criteria with one entity that carries both a sort and a filter parameter.
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("DealContacts", DealContacts.class, "dealContacts");
        // Ascending unless the caller passes false.
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if (!isAscending) {
            sortOrder = SortingOrder.DESCENDING;
        }
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        // Filters on the deal association, compared numerically with dealKey.
        e.addParameter(new ValueParameter("deal", SearchType.NUMERIC, dealKey));

        criteria.addParameter(e);
        // The builder turns the criteria into a JPQL string.
        String s = getQuery(criteria);
        Query query = entityManager.createQuery(s);
        return query.getResultList();

    }

    // Each call uses a fresh builder instance.
    private String getQuery(final SearchCriteria criteria) {
        QueryBuilder builder = QueryBuilder.newInstance();
        return builder.buildQuery(criteria);
    }

    // Passes a one-element set holding the contact, plus a copy of the contacts already stored for
    // its deal. When the contact has no deal, the validator receives null for the stored list.
    // Both exception types are logged and rethrown unchanged.
    private void validate(final DealContacts instance) throws ContractManagerValidationException {
        try {
            Set<DealContacts> contacts = new HashSet<DealContacts>(0);
            List<DealContacts> existentContacts = null;
            if (instance.getDeal() != null) {
                // A deal whose id is null fails here with a NullPointerException.
                existentContacts = new ArrayList<DealContacts>(findByDeal(instance.getDeal().getIdDeal().longValue()));
            }
            contacts.add(instance);
            contactsValidator.validate(contacts, existentContacts);
        } catch (ContractManagerValidationException e) {
            log.error("DealContact Validation failed", e);
            throw e;
        } catch (RuntimeException e) {
            log.error("RuntimeException inside DealContact Validation ", e);
            throw e;
        }

    }

}
