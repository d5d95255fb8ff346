/*
 * Stores, updates, deletes and looks up ContractContacts rows through a container-managed JPA
 * entity manager, and writes an audit entry after each successful persist, merge or remove. Before
 * persist and merge, validate loads the other contacts of the same contract through findByContract
 * and passes them, with the incoming contact, to the contacts validator; a validation failure
 * stops the write. Runtime failures are logged and rethrown unchanged to the caller.
 * getContractContacts builds its JPQL through the shared QueryBuilder from a search criteria
 * rather than from a hand-written string.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.ContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractContactsValidator;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IContractContactsManager;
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
 * A local stateless bean managing ContractContacts entities.
 */
@Stateless
@Local({ IContractContactsManager.class })
public class ContractContactsManager implements IContractContactsManager {

	private static final Log log = LogFactory
			.getLog(ContractContactsManager.class);

	// Built with new for each bean instance rather than injected; it checks a set of incoming
	// contacts against a list of existing ones.
	private final IContractContactsValidator contactsValidator = new ContractContactsValidator();

	// Container-injected entity manager bound to the ContractManagerRealm persistence unit, the
	// same unit the other managers here use.
	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	@EJB
	private IAuditManager auditManager;

	/**
	 * Persists the instance of ContractContacts.
	 * 
	 * @param transientInstance
	 *            An instance of ContractContacts being persisted
	 */
	@Override
	public void persist(ContractContacts transientInstance)
			throws ContractManagerValidationException {
		log.debug("persisting ContractContacts instance");
		try {
			// Validation runs first, so an invalid contact never reaches persist and no audit
			// entry is written for it.
			validate(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
			// MessageFormat fills the audit text's placeholders by index: the contact name goes to
			// {0} and the contact id to {1}.
			final Object[] values = new Object[] {
					transientInstance.getName(),
					transientInstance.getIdContact() };
			auditManager.logAudit(AuditType.CONTRACT.getValue(),
					AuditAction.CREATE.getValue(), MessageFormat.format(
							AuditMessages
									.getString("audit.contract.contact.create"),
							values));

		} catch (final RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}

	}

	/**
	 * Removes the instance of the ContractContacts.
	 * 
	 * @param persistentInstance
	 *            The proper instance of ContractContacts being removed
	 */
	@Override
	public void remove(ContractContacts persistentInstance) {
		log.debug("removing ContractContacts instance");
		try {
			// There is no validation on remove, and the instance must be managed in this
			// persistence context, since JPA remove rejects a detached entity.
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			final Object[] values = new Object[] {
					persistentInstance.getName(),
					persistentInstance.getIdContact() };
			auditManager.logAudit(AuditType.CONTRACT.getValue(),
					AuditAction.DELETE.getValue(), MessageFormat.format(
							AuditMessages
									.getString("audit.contract.contact.delete"),
							values));
		} catch (final RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Updates the instance of ContractContacts.
	 * 
	 * @param detachedInstance
	 *            A detached instance of ContractContacts being merged
	 */
	@Override
	public ContractContacts merge(ContractContacts detachedInstance)
			throws ContractManagerValidationException {
		log.debug("merging ContractContacts instance");
		try {
			// When the contact already belongs to a contract, the existing contacts that validate
			// loads include this contact's stored row.
			validate(detachedInstance);
			final ContractContacts result = entityManager
					.merge(detachedInstance);
			log.debug("merge successful");
			// The audit values are read from the detached argument, not from the merged copy that
			// is returned.
			final Object[] values = new Object[] { detachedInstance.getName(),
					detachedInstance.getIdContact() };
			auditManager.logAudit(
					AuditType.CONTRACT.getValue(),
					AuditAction.UPDATE.getValue(),
					MessageFormat.format(AuditMessages
							.getString("audit.contract.contact.update"),
							values));
			return result;
		} catch (final RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	/**
	 * Find an instance of ContractContacts by the proper identifier.
	 * 
	 * @param id
	 *            An identifier that uniquely identifies proper instance.
	 * @return An instance of the ContractContacts.
	 */
	@Override
	public ContractContacts findById(long id) {
		log.debug("getting ContractContacts instance with id: " + id);
		try {
			// JPA find returns null when no row has this id, so callers must handle null.
			final ContractContacts instance = entityManager.find(
					ContractContacts.class, id);
			log.debug("get successful");
			return instance;
		} catch (final RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@Override
	public List<ContractContacts> findByContract(long contractId) {
		try {
			final Query query = entityManager
					.createQuery("SELECT contacts from ContractContacts contacts WHERE contacts.contract.idContract = "
							+ contractId);
			log.debug("get successful");
			// Returns every contact whose contract has this id, in no stated order, or an empty
			// list when none match.
			return query.getResultList();
		} catch (final RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@Override
	public List<ContractContacts> getContractContacts(Long contractKey,
			String sortProperty, boolean isAscending) {

		final SearchCriteria criteria = new SearchCriteria();
		final Entity e = new Entity("ContractContacts",
				ContractContacts.class, "contractContacts");

		// The order defaults to ascending and becomes descending only when isAscending is false.
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}
		// The sort property is passed to the query builder as given, and the value parameter
		// limits results to contacts whose contract matches contractKey numerically.
		e.addParameter(new SortParameter(sortProperty, sortOrder));
		e.addParameter(new ValueParameter("contract", SearchType.NUMERIC,
				contractKey));

		criteria.addParameter(e);
		final String s = getQuery(criteria);
		final Query query = entityManager.createQuery(s);

		return query.getResultList();
	}

	// Creates a fresh QueryBuilder on each call to turn the criteria into a JPQL string;
	// ContractManager has an identical helper.
	private String getQuery(SearchCriteria criteria) {
		String query;
		final QueryBuilder queryBuilder = QueryBuilder.newInstance();
		query = queryBuilder.buildQuery(criteria);
		return query;
	}

	private void validate(final ContractContacts instance)
			throws ContractManagerValidationException {
		try {

			final Set<ContractContacts> contacts = new HashSet<ContractContacts>(
					0);
			// Stays null when the contact has no contract, and the validator then receives null as
			// the existing list.
			List<ContractContacts> existentContacts = null;

			if (instance.getContract() != null) {
				// Copied into a new ArrayList, so the validator gets a list separate from the
				// query result.
				existentContacts = new ArrayList<ContractContacts>(
						findByContract(instance.getContract().getIdContract()));
			}

			// The validator takes a set, so the single contact is wrapped in a one-element set.
			contacts.add(instance);
			// Example: a contact added to contract 5 is checked against every contact already
			// stored for contract 5.
			contactsValidator.validate(contacts, existentContacts);

		} catch (final ContractManagerValidationException e) {
			// Both catch branches only log and rethrow, so the caller receives the original
			// exception.
			log.error("ContractContact Validation failed", e);
			throw e;
		} catch (final RuntimeException e) {
			log.error("RuntimeException inside ContractContact Validation ", e);
			throw e;
		}
	}
}
