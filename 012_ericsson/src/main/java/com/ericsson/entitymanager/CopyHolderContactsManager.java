package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderContactsValidator;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICopyHolderContactsManager;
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
 * The persistence and search mechanism for {@link CopyHolderContacts}
 */
@Local(ICopyHolderContactsManager.class)
@Stateless
public class CopyHolderContactsManager implements ICopyHolderContactsManager {

    private static final Log log = LogFactory.getLog(CopyHolderContactsManager.class);

    /**
     * Audit sink for every write. logAudit is called only after the entity manager call returns,
     * so a write that throws leaves no audit entry.
     */
    @EJB
    private IAuditManager auditManager;
    /**
     * Created per bean instance rather than injected. It receives a one-element set holding the
     * contact being written and the list of contacts already stored for its holder.
     */
    private final ICopyrightHolderContactsValidator contactsValidator = new CopyrightHolderContactsValidator();

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Validation runs before the insert, so a contact the validator rejects never reaches the
     * entity manager. Checked validation exceptions and runtime exceptions are both logged and
     * rethrown unchanged.
     */
    public void persist(CopyHolderContacts transientInstance) throws ContractManagerValidationException {
        log.debug("persisting CopyHolderContacts instance");
        try {
            validate(transientInstance);
            entityManager.persist(transientInstance);
            log.debug("persist successful");
            // Position matters: the name fills {0} and the id fills {1} of the audit template. The
            // id is read after the persist call.
            Object[] values = { transientInstance.getName(), transientInstance.getIdContact() };
            auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.CREATE.getValue(), MessageFormat.format(AuditMessages
                    .getString("audit.copyright.contact.create"), values));
        } catch (ContractManagerValidationException re) {
            log.error("Persist failed due to validation", re);
            throw re;
        } catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    /**
     * Not validated. JPA remove expects a managed instance, and any runtime failure is logged and
     * rethrown. The audit message reads the name and id still held by the removed object.
     */
    public void remove(CopyHolderContacts persistentInstance) {
        log.debug("removing CopyHolderContacts instance");
        try {
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
            Object[] values = { persistentInstance.getName(), persistentInstance.getIdContact() };
            auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.DELETE.getValue(), MessageFormat.format(AuditMessages
                    .getString("audit.copyright.contact.delete"), values));
        } catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    /**
     * The detached argument, not the merged result, is what gets validated and audited. Callers
     * must keep using the returned managed copy for further changes.
     */
    public CopyHolderContacts merge(CopyHolderContacts detachedInstance) throws ContractManagerValidationException {
        log.debug("merging CopyHolderContacts instance");
        try {
            validate(detachedInstance);
            CopyHolderContacts result = entityManager.merge(detachedInstance);            
            log.debug("merge successful");
            Object[] values = { detachedInstance.getName(), detachedInstance.getIdContact() };
            auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.UPDATE.getValue(), MessageFormat.format(AuditMessages
                    .getString("audit.copyright.contact.update"), values));
            return result;
        } catch (ContractManagerValidationException re) {
            log.error("merge failed", re);
            throw re;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    /**
     * Returns null when no contact has this key, as JPA find does.
     */
    public CopyHolderContacts findById(long id) {
        log.debug("getting CopyHolderContacts instance with id: " + id);
        try {
            CopyHolderContacts instance = entityManager.find(CopyHolderContacts.class, id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    @SuppressWarnings("unchecked")
    public List<CopyHolderContacts> findByCopyrightHolder(long copyrightHolderId) {
        try {
            // The primitive holder id is appended to the query text, e.g. 42 gives "...
            // idCopyrightHolder = 42". A holder with no contacts yields an empty list.
            Query query = entityManager.createQuery("SELECT contacts from CopyHolderContacts contacts "
                                                    + "WHERE contacts.copyrightHolder.idCopyrightHolder = "
                                                    + copyrightHolderId);
            log.debug("get successful");
            return query.getResultList();
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }
    
    @SuppressWarnings("unchecked")
    public List<CopyHolderContacts> getCopyrightHoldersContacts(Long copyrightHolderKey, 
                                                                String sortProperty, 
                                                                boolean isAscending) {
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("CopyHolderContacts", CopyHolderContacts.class, "copyHolderContacts");
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if (!isAscending) {
            sortOrder = SortingOrder.DESCENDING;
        }
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        e.addParameter(new ValueParameter("copyrightHolder", SearchType.NUMERIC, copyrightHolderKey));
        criteria.addParameter(e);
        String s = getQuery(criteria);
        Query query = entityManager.createQuery(s);
        return query.getResultList();
    }

    private String getQuery(SearchCriteria criteria) {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }
    
    private void validate(CopyHolderContacts instance) throws ContractManagerValidationException {
        try {
            Set<CopyHolderContacts> contacts = new HashSet<CopyHolderContacts>(0);
            List<CopyHolderContacts> existentContacts = null;
            
            if( instance.getCopyrightHolder() != null ) {
                existentContacts = new ArrayList<CopyHolderContacts>(findByCopyrightHolder(
                                                                 instance.getCopyrightHolder()
                                                                 .getIdCopyrightHolder().longValue()));
            }

            contacts.add( instance );
            contactsValidator.validate(contacts, existentContacts);
        } catch (ContractManagerValidationException e) {
            log.error("CopyrightHolderContact Validation failed", e);
            throw e;
        } catch (RuntimeException e) {
            log.error("RuntimeException inside CopyrightHolderContact Validation ", e);
            throw e;
        }
    }
}
