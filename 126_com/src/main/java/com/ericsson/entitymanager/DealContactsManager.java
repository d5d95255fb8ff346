/*
 * Manages DealContacts entities in a stateless session bean: it validates them, writes them
 * through the EntityManager, and records an audit entry for each create, update and delete.
 * persist and merge call validate first, which loads the deal's stored contacts through findByDeal
 * and hands them, together with the contact being saved, to a DealContactsValidator. The
 * EntityManager is called only if no validation exception is thrown. After a write, an audit
 * message is built from a resource-bundle template and filled with the contact's name and id.
 * getDealContacts has the search QueryBuilder produce a sorted, deal-filtered JPQL string instead
 * of writing the query by hand.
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
 * This class provides DealContactsManager functionality
 * 
 *
 */
@Stateless
@Local(IDealContactsManager.class)
public class DealContactsManager implements IDealContactsManager
{
    private static final Log log = LogFactory.getLog(DealContactsManager.class);
    
    /**
     * Created with the bean instance rather than injected; persist and merge both use it through
     * validate.
     */
    private IDealContactsValidator contactsValidator = new DealContactsValidator();

    @EJB
    private IAuditManager auditManager;
    
    @PersistenceContext(unitName="ContractManagerRealm")
    private EntityManager entityManager;

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealContactsManager#persist(com.ericsson.ejb.DealContacts)
     */
    @Override
    public void persist(DealContacts transientInstance) throws ContractManagerValidationException
    {
        log.debug("persisting DealContacts instance");
        try
        {
            // Validation runs before persist, so a ContractManagerValidationException leaves
            // nothing handed to the EntityManager and no audit entry written.
            validate(transientInstance);
            entityManager.persist(transientInstance);
            log.debug("persist successful");
            // Name and id are passed as MessageFormat arguments 0 and 1, in that order, to the
            // audit template.
            Object[] values = {transientInstance.getName(), transientInstance.getIdContact()};
            // The audit call sits inside the try, so a RuntimeException from it is logged as
            // "persist failed" and rethrown even though persist has already been called.
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.CREATE.getValue(),
                    MessageFormat.format(AuditMessages.getString("audit.deal.contact.create"), values));
        }
        catch (RuntimeException re)
        {
            log.error("persist failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealContactsManager#remove(com.ericsson.ejb.DealContacts)
     */
    @Override
    public void remove(DealContacts persistentInstance)
    {
        log.debug("removing DealContacts instance");
        try
        {
            // Removal is not validated; the name and id for the audit entry are still readable
            // from the Java object after remove.
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
            Object[] values = {persistentInstance.getName(), persistentInstance.getIdContact()};
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.DELETE.getValue(),
                    MessageFormat.format(AuditMessages.getString("audit.deal.contact.delete"), values));
        }
        catch (RuntimeException re)
        {
            log.error("remove failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealContactsManager#merge(com.ericsson.ejb.DealContacts)
     */
    @Override
    public DealContacts merge(DealContacts detachedInstance) throws ContractManagerValidationException
    {
        log.debug("merging DealContacts instance");
        try
        {
            // For an update, the stored contacts that validate compares against include the row
            // being merged.
            validate(detachedInstance);
            DealContacts result = entityManager.merge(detachedInstance);
            log.debug("merge successful");
            Object[] values = {detachedInstance.getName(), detachedInstance.getIdContact()};
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.UPDATE.getValue(),
                    MessageFormat.format(AuditMessages.getString("audit.deal.contact.update"), values));
            return result;
        }
        catch (RuntimeException re)
        {
            log.error("merge failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealContactsManager#findById(long)
     */
    @Override
    public DealContacts findById(long id)
    {
        log.debug("getting DealContacts instance with id: " + id);
        try
        {
            // Returns null when no contact has this id.
            DealContacts instance = entityManager.find(DealContacts.class, id);
            log.debug("get successful");
            return instance;
        }
        catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealContactsManager#findByDeal(long)
     */
    @Override
    public List<DealContacts> findByDeal(long dealId)
    {
        try 
        {
            // dealId is a primitive long concatenated into the JPQL, so the text holds only digits
            // and an optional minus sign; no parameter is bound.
            Query query = entityManager.createQuery("SELECT contacts from DealContacts contacts WHERE contacts.deal.idDeal = " + dealId);
            log.debug("get successful");
            return query.getResultList();
        }
        catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }        
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealContactsManager#getDealContacts(java.lang.Long, java.lang.String, boolean)
     */
    @Override
    public List<DealContacts> getDealContacts(Long dealKey, String sortProperty, boolean isAscending) 
    {
        // Results are filtered to one deal and sorted on a caller-named property, with no paging
        // limits set.
        SearchCriteria criteria = new SearchCriteria();

        Entity e = new Entity("DealContacts", DealContacts.class, "dealContacts");

        SortingOrder sortOrder = SortingOrder.ASCENDING;
        
        // For example, isAscending false yields DESCENDING; true keeps the ASCENDING default.
        if (!isAscending)
            sortOrder = SortingOrder.DESCENDING;
        
        // sortProperty goes to the builder as given, so it must name a property of DealContacts
        // that the builder can sort on.
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        // The deal filter is a numeric value parameter on the "deal" property, matched against
        // dealKey.
        e.addParameter(new ValueParameter("deal", SearchType.NUMERIC, dealKey));

        criteria.addParameter(e);
        String s = getQuery(criteria);
        Query query = entityManager.createQuery(s);
        return query.getResultList();
    }

    /**
     * Uses a new builder per call, so no builder state carries over between queries.
     */
    private String getQuery(SearchCriteria criteria) 
    {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }

    
    /**
     * Validates one contact against the stored contacts of its deal and rethrows any failure after
     * logging it.
     */
    private void validate (DealContacts instance) throws ContractManagerValidationException
    {
        try
        {
            // The validator takes a set of candidate contacts; here it holds only the one being
            // saved.
            Set<DealContacts> contacts = new HashSet<DealContacts>(0);

            List<DealContacts> existentContacts = null;
            
            // With no deal, existentContacts stays null, and the validator receives null as the
            // existing list.
            if (instance.getDeal() != null)
            {
                // Copies the query result into a new ArrayList, so the validator works on a
                // separate list.
                existentContacts = new ArrayList<DealContacts>(findByDeal(instance.getDeal().getIdDeal()));
            }
            
            contacts.add(instance);
            
            contactsValidator.validate(contacts, existentContacts);
        }
        catch (ContractManagerValidationException e)
        {
            // Both catch blocks only add a log entry; they rethrow the same exception unchanged.
            log.error("DealContact Validation failed", e);
            throw e;
        }
        catch (RuntimeException e)
        {
            log.error("RuntimeException inside DealContact Validation ", e);
            throw e;
        }
    }
}
