package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICopyHolderDocumentsManager;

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
 * The persistence mechanism for {@link CopyHolderDocuments}
 */
@Local(ICopyHolderDocumentsManager.class)
@Stateless
public class CopyHolderDocumentsManager implements ICopyHolderDocumentsManager {

    private static final Log log = LogFactory.getLog(CopyHolderDocumentsManager.class);

    /**
     * Audit sink; logAudit runs only after the entity manager work in the same method has
     * succeeded.
     */
    @EJB
    private IAuditManager auditManager;
    
    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * The flush forces the insert now. Constraint violations are therefore thrown and logged here,
     * and a database-generated id is assigned before getIdDocument is read for the audit values.
     */
    public void persist(CopyHolderDocuments transientInstance) {
        log.debug("persisting CopyHolderDocuments instance");
        try {
            entityManager.persist(transientInstance);
            entityManager.flush();
            log.debug("persist successful");
            Object[] values = { transientInstance.getFileName(), transientInstance.getIdDocument() };
            auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.CREATE.getValue(), MessageFormat.format(AuditMessages
                    .getString("audit.copyright.document.create"), values));
        } catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    /**
     * No flush here, so the delete statement runs at a later flush or commit. A database error
     * from it can surface outside this method's catch block.
     */
    public void remove(CopyHolderDocuments persistentInstance) {
        log.debug("removing CopyHolderDocuments instance");
        try {
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
            Object[] values = { persistentInstance.getFileName(), persistentInstance.getIdDocument() };
            auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.DELETE.getValue(), MessageFormat.format(AuditMessages
                    .getString("audit.copyright.document.delete"), values));
        } catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    /**
     * Flushes right after merge so update failures are caught here. The audit reads the detached
     * argument, while callers get the managed copy back.
     */
    public CopyHolderDocuments merge(CopyHolderDocuments detachedInstance) {
        log.debug("merging CopyHolderDocuments instance");
        try {
            CopyHolderDocuments result = entityManager.merge(detachedInstance);
            entityManager.flush();
            log.debug("merge successful");
            Object[] values = { detachedInstance.getFileName(), detachedInstance.getIdDocument() };
            auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.UPDATE.getValue(), MessageFormat.format(AuditMessages
                    .getString("audit.copyright.document.update"), values));
            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    /**
     * Null when no document has this key.
     */
    public CopyHolderDocuments findById(long id) {
        log.debug("getting CopyHolderDocuments instance with id: " + id);
        try {
            CopyHolderDocuments instance = entityManager.find(CopyHolderDocuments.class, id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    @SuppressWarnings("unchecked")
    public List<CopyHolderDocuments> findByCopyrightHolder(long copyrightHolderId) {
        try {
            // The primitive holder id is concatenated into the JPQL text. A holder with no
            // documents gives an empty list.
            Query query = entityManager
                    .createQuery("SELECT docs from CopyHolderDocuments docs WHERE docs.copyrightHolder.idCopyrightHolder = "
                            +copyrightHolderId);
            log.debug("get successful");
            return query.getResultList();
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }
}
