/*
 * Performs audited create, update and delete of LicenseDocuments entities, and reads them by id or
 * by owning licence. Each write goes to the EntityManager first and only then records an audit
 * entry through the injected audit manager, built from a message template and the document's file
 * name and id. Any RuntimeException on a path is logged at error level and rethrown unchanged, so
 * the caller sees the original failure.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ILicenseDocumentsManager;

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
 * Stateless local bean; its fields hold only the logger and injected collaborators.
 */
@Stateless
@Local(ILicenseDocumentsManager.class)
/**
 * LicenseDocuments entity persistence manager.Home object for domain model class
 * LicenseDocuments.
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class LicenseDocumentsManager implements ILicenseDocumentsManager
{
    private static final Log log = LogFactory.getLog(LicenseDocumentsManager.class);

    /**
     * Receives one audit record for each create, update or delete that reaches its audit step.
     */
    @EJB
    private IAuditManager auditManager;
    
    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;
    
    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDocumentsManager#persist(com.ericsson.ejb.LicenseDocuments)
     */
    @Override    
    public void persist(LicenseDocuments transientInstance)
    {
        log.debug("persisting LicenseDocuments instance");
        try
        {
            entityManager.persist(transientInstance);
            // The flush forces the insert now, so a database-generated id is available for the
            // audit message below, and constraint failures surface inside this try rather than at
            // commit.
            entityManager.flush();
            log.debug("persist successful");
            // The two values fill the audit template's placeholders in order: file name first,
            // then document id.
            Object[] values = new Object[] {transientInstance.getFileName(), transientInstance.getIdDocument()};
            auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.CREATE.getValue(), 
                    MessageFormat.format(AuditMessages.getString("audit.license.document.create"), values));
        } catch (RuntimeException re)
        {
            // Logging and then rethrowing keeps the original exception type for the caller; a
            // failure while writing the audit entry also ends up here.
            log.error("persist failed", re);
            throw re;
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDocumentsManager#remove(com.ericsson.ejb.LicenseDocuments)
     */
    @Override
    public void remove(LicenseDocuments persistentInstance)
    {
        log.debug("removing LicenseDocuments instance");
        try
        {
            // There is no flush here, so the delete is only scheduled: the audit entry is written
            // before the row is actually deleted, and a constraint failure on delete surfaces at
            // commit, outside this catch.
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
            Object[] values = new Object[] {persistentInstance.getFileName(), persistentInstance.getIdDocument()};
            auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.DELETE.getValue(), 
                    MessageFormat.format(AuditMessages.getString("audit.license.document.delete"), values));
        } catch (RuntimeException re)
        {
            log.error("remove failed", re);
            throw re;
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDocumentsManager#merge(com.ericsson.ejb.LicenseDocuments)
     */
    @Override
    public LicenseDocuments merge(LicenseDocuments detachedInstance)
    {
        log.debug("merging LicenseDocuments instance");
        try
        {
            LicenseDocuments result = entityManager.merge(detachedInstance);
            // The flush makes update failures appear here, inside the catch, before any audit
            // entry is written.
            entityManager.flush();
            log.debug("merge successful");
            // The audit values are read from the argument passed in, not from the managed copy
            // that merge returned.
            Object[] values = new Object[] {detachedInstance.getFileName(), detachedInstance.getIdDocument()};
            auditManager.logAudit(AuditType.LICENSE.getValue(), AuditAction.UPDATE.getValue(), 
                    MessageFormat.format(AuditMessages.getString("audit.license.document.update"), values));
            return result;
        } catch (RuntimeException re)
        {
            log.error("merge failed", re);
            throw re;
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDocumentsManager#findById(long)
     */
    public LicenseDocuments findById(long id)
    {
        log.debug("getting LicenseDocuments instance with id: " + id);
        try
        {
            LicenseDocuments instance = entityManager.find(LicenseDocuments.class,
                    id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Inherited method.
     * 
     * {@inheritDoc}
     * @see com.ericsson.service.ILicenseDocumentsManager#findByLicense(long)
     */
    public List<LicenseDocuments> findByLicense(long licenseId)
    {
        try
        {
            // licenseId is a primitive long, so it is appended straight into the JPQL text rather
            // than bound as a parameter.
            Query query = entityManager.createQuery( "SELECT docs from LicenseDocuments docs WHERE docs.license.idLicense = " + licenseId );
            log.debug("get successful");
            // Returns an empty list, not null, when the licence has no documents.
            return query.getResultList();
        } catch (RuntimeException re)
        {
            log.error("get failed", re);
            throw re;
        }
    }

}
