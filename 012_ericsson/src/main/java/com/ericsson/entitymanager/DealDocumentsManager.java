/*
 * Stores, updates, deletes and queries deal documents through JPA, writing an audit entry after
 * each change. Persist and merge flush straight after the entity manager call, so database errors
 * come up inside the try block and no audit entry is written for them. Remove does not flush.
 * Audit text comes from a resource message filled with the file name and document id.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IDealDocumentsManager;

import java.text.MessageFormat;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Home object for domain model class DealDocuments.
 */
@Stateless
@Local(IDealDocumentsManager.class)
@SuppressWarnings({ "unchecked", "rawtypes" })
public class DealDocumentsManager implements IDealDocumentsManager {

    private static final Log log = LogFactory.getLog(DealDocumentsManager.class);

    @EJB
    private IAuditManager auditManager;

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    public void persist(final DealDocuments transientInstance) {
        log.debug("persisting DealDocuments instance");
        try {
            entityManager.persist(transientInstance);
            // Forces the insert now, so constraint errors are raised here, and a generated
            // document id is set before it is read for the audit message.
            entityManager.flush();
            log.debug("persist successful");

            // MessageFormat argument 0 is the file name and argument 1 the document id.
            Object[] values = { transientInstance.getFileName(), transientInstance.getIdDocument()
        };
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.CREATE.getValue(), MessageFormat.format(AuditMessages.getString("audit.deal.document.create"), values));

        } catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    public void remove(final DealDocuments persistentInstance) {
        log.debug("removing DealDocuments instance");
        try {
            // Without a flush, a delete error can surface only at commit, after the audit entry
            // has been written.
            entityManager.remove(persistentInstance);
            log.debug("remove successful");

            Object[] values = { persistentInstance.getFileName(), persistentInstance.getIdDocument()
        };
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.DELETE.getValue(), MessageFormat.format(AuditMessages.getString("audit.deal.document.delete"), values));

        } catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    public DealDocuments merge(final DealDocuments detachedInstance) {
        log.debug("merging DealDocuments instance");
        try {
            DealDocuments result = entityManager.merge(detachedInstance);
            // Same flush as in persist: errors appear here, before the audit entry.
            entityManager.flush();
            log.debug("merge successful");

            // The values come from the detached argument, not from the merged result.
            Object[] values = { detachedInstance.getFileName(), detachedInstance.getIdDocument()
        };
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.UPDATE.getValue(), MessageFormat.format(AuditMessages.getString("audit.deal.document.update"), values));

            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    // Returns null when no row has this id.
    public DealDocuments findById(final long id) {
        log.debug("getting DealDocuments instance with id: " + id);
        try {
            DealDocuments instance = entityManager.find(DealDocuments.class, id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    // Returns every document whose deal has this id, in no set order, or an empty list when there
    // are none.
    public List<DealDocuments> findByDeal(final long dealId) {
        try {
            Query query = entityManager.createQuery("SELECT docs from DealDocuments docs WHERE docs.deal.idDeal = " + dealId);
            log.debug("get successful");
            return query.getResultList();
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }
}
