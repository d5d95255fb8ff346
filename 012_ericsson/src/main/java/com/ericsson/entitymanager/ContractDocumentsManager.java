/*
 * Stores, updates, deletes and looks up ContractDocuments rows through a container-managed JPA
 * entity manager, and records an audit entry after each successful persist, merge or remove. There
 * is no validation step, and persist and merge flush at once, so database errors appear before the
 * audit entry is written. Runtime failures are logged and rethrown to the caller.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IContractDocumentsManager;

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
 * A local stateless bean managing ContractDocuments entities.
 */

@Stateless
@Local({ IContractDocumentsManager.class })
public class ContractDocumentsManager implements IContractDocumentsManager {

	private static final Log log = LogFactory
			.getLog(ContractDocumentsManager.class);
	// Injected entity manager for the ContractManagerRealm persistence unit.
	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	// Container-injected audit service that gets one entry for each create, update or delete.
	@EJB
	private IAuditManager auditManager;

	/**
	 * Persists the instance of ContractDocuments.
	 * 
	 * @param transientInstance
	 *            An instance of ContractDocuments being persisted
	 */

	@Override
	public void persist(ContractDocuments transientInstance) {
		log.debug("persisting ContractDocuments instance");
		try {
			entityManager.persist(transientInstance);
			// The flush sends the insert to the database now, so a constraint failure is raised
			// inside this try and logged, and the audit entry below is written only after the row
			// is accepted.
			entityManager.flush();
			log.debug("persist successful");
			// Audit placeholders are filled by index: the file name goes to {0} and the document
			// id to {1}.
			final Object[] values = new Object[] {
					transientInstance.getFileName(),
					transientInstance.getIdDocument() };
			auditManager.logAudit(AuditType.CONTRACT.getValue(),
					AuditAction.CREATE.getValue(), MessageFormat.format(
							AuditMessages
									.getString("audit.contract.document.create"),
							values));

		} catch (final RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	/**
	 * Removes the instance of the ContractDocuments.
	 * 
	 * @param persistentInstance
	 *            The proper instance of ContractDocuments being removed
	 */
	@Override
	public void remove(ContractDocuments persistentInstance) {
		log.debug("removing ContractDocuments instance");
		try {
			// The instance must be managed here, because JPA remove rejects a detached entity;
			// with no flush, the delete is written at commit or at a later flush.
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			final Object[] values = new Object[] {
					persistentInstance.getFileName(),
					persistentInstance.getIdDocument() };
			auditManager.logAudit(AuditType.CONTRACT.getValue(),
					AuditAction.DELETE.getValue(), MessageFormat.format(
							AuditMessages
									.getString("audit.contract.document.delete"),
							values));
		} catch (final RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Updates the instance of ContractDocuments.
	 * 
	 * @param detachedInstance
	 *            A detached instance of ContractDocuments being merged
	 */
	@Override
	public ContractDocuments merge(ContractDocuments detachedInstance) {
		log.debug("merging ContractDocuments instance");
		try {
			final ContractDocuments result = entityManager
					.merge(detachedInstance);
			// Flushes the merged state at once, as persist does; the audit values still come from
			// the detached argument, not from the returned copy.
			entityManager.flush();
			log.debug("merge successful");
			final Object[] values = new Object[] {
					detachedInstance.getFileName(),
					detachedInstance.getIdDocument() };
			auditManager.logAudit(
					AuditType.CONTRACT.getValue(),
					AuditAction.UPDATE.getValue(),
					MessageFormat.format(AuditMessages
							.getString("audit.contract.document.update"),
							values));

			return result;
		} catch (final RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Find an instance of ContractDocuments by the proper identifier.
	 * 
	 * @param id
	 *            An identifier that uniquely identifies proper instance.
	 * @return An instance of the ContractDocuments.
	 */

	@Override
	public ContractDocuments findById(long id) {
		log.debug("getting ContractDocuments instance with id: " + id);
		try {
			// Returns null when no document has this id.
			final ContractDocuments instance = entityManager.find(
					ContractDocuments.class, id);
			log.debug("get successful");
			return instance;
		} catch (final RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@Override
	public List<ContractDocuments> findByContract(long contractId) {
		try {
			final Query query = entityManager
					.createQuery("SELECT docs from ContractDocuments docs WHERE docs.contract.idContract = "
							+ contractId);
			log.debug("get successful");
			// Every document of the given contract, or an empty list.
			return query.getResultList();
		} catch (final RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
}
