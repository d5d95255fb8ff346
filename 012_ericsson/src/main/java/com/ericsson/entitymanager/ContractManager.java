package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.ContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.ContractValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IContractValidator;
import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A local stateless bean managing Contract entities.
 */

@Stateless
@Local({ IContractManager.class })
public class ContractManager implements IContractManager {

	private static final Log log = LogFactory.getLog(ContractManager.class);
	// Both validators are built with new for each bean instance rather than injected.
	private final IContractValidator validator = new ContractValidator();
	private final IContractContactsValidator contactsValidator = new ContractContactsValidator();

	@EJB
	private IContractContactsManager contactsManager;

	// The deal and field managers are not called directly here; they are only handed to the
	// contract validator.
	@EJB
	private IDealManager dealManager;

	@EJB
	private IAuditManager auditManager;

	@EJB
	private IFieldManager fieldManager;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Persists the instance of Contract.
	 * 
	 * @param transientInstance
	 *            An instance of Contract being persisted
	 */

	@Override
	public void persist(Contract transientInstance)
			throws ContractManagerValidationException {
		log.debug("persisting Contract instance");

		// A validation failure throws before anything is persisted, audited or mailed.
		validate(transientInstance);

		entityManager.persist(transientInstance);
		log.debug("persist successful");
		// Placeholders are filled by index: the contract name goes to {0} and the contract id to
		// {1}.
		final Object[] values = new Object[] { transientInstance.getName(),
				transientInstance.getIdContract() };
		auditManager.logAudit(AuditType.CONTRACT.getValue(),
				AuditAction.CREATE.getValue(), MessageFormat.format(
						AuditMessages.getString("audit.contract.create"),
						values));

		// send notifications
		sendEmail(transientInstance.getName(),
				getRecipients(transientInstance), "created");

	}

	/**
	 * Removes the instance of the Contract.
	 * 
	 * @param persistentInstance
	 *            The proper instance of Contract being removed
	 */
	@Override
	public void remove(Contract persistentInstance) {
		log.debug("removing Contract instance");
		// The recipients and name are captured before remove, so the addresses are read while the
		// contract and its contacts are still in place.
		final Set<String> recipients = getRecipients(persistentInstance);
		final String name = persistentInstance.getName();
		entityManager.remove(persistentInstance);
		log.debug("remove successful");
		final Object[] values = new Object[] { persistentInstance.getName(),
				persistentInstance.getIdContract() };

		auditManager.logAudit(AuditType.CONTRACT.getValue(),
				AuditAction.DELETE.getValue(), MessageFormat.format(
						AuditMessages.getString("audit.contract.delete"),
						values));

		// send notifications
		sendEmail(name, recipients, "deleted");

	}

	@Override
	public List<Audit> logAuditDeleteCascade(Set<Deal> deals) {
		final List<Audit> auditList = new ArrayList<Audit>();

		return auditList;
	}

	/**
	 * Updates the instance of Contract.
	 * 
	 * @param detachedInstance
	 *            A detached instance of Contract being merged
	 */
	@Override
	public Contract merge(Contract detachedInstance)
			throws ContractManagerValidationException {
		log.debug("merging Contract instance");
		// Follows the same order as persist: validate, merge, audit, then email; the audit and
		// email use the detached argument, while the caller gets the managed copy.
		validate(detachedInstance);

		final Contract result = entityManager.merge(detachedInstance);
		log.debug("merge successful");
		final Object[] values = new Object[] { detachedInstance.getName(),
				detachedInstance.getIdContract() };
		auditManager.logAudit(AuditType.CONTRACT.getValue(),
				AuditAction.UPDATE.getValue(), MessageFormat.format(
						AuditMessages.getString("audit.contract.update"),
						values));
		// send notifications
		sendEmail(detachedInstance.getName(),
				getRecipients(detachedInstance), "modified");

		return result;
	}

	/**
	 * Find an instance of Contract by the proper identifier.
	 * 
	 * @param id
	 *            An identifier that uniquely identifies proper instance.
	 * @return An instance of the Contract.
	 */

	@Override
	public Contract findById(long id) {
		log.debug("getting Contract instance with id: " + id);

		// Returns null when no contract has this id; the related collections load according to the
		// entity's own fetch settings, unlike the full-contract queries below.
		final Contract instance = entityManager.find(Contract.class, id);
		log.debug("get successful");
		return instance;

	}

	@Override
	public Contract getFullContractById(Long id) {
		Query query;
		Contract contract = null;
		query = entityManager
				.createQuery("SELECT contract from Contract contract LEFT JOIN FETCH contract.copyrightHolder ch "
						+ "LEFT JOIN FETCH contract.contractContacts cc "
						+ "LEFT JOIN FETCH contract.contractCustomLicFieldValues customLicFieldValues "
						+ "LEFT JOIN FETCH contract.contractDocuments cd "
						+ "LEFT JOIN FETCH contract.contractType ct "
						+ "WHERE contract.idContract = :ID");

		log.debug("get successful");
		query.setParameter("ID", id);
		try {
			// A missing contract is logged and yields null; other failures of getSingleResult
			// still propagate.
			contract = (Contract) query.getSingleResult();
		} catch (NoResultException e) {
			log.error("the contract is not exist. ", e);
		}

		return contract;
	}

	@Override
	public Contract getFullContractByExternalId(String id) {
		Query query;
		query = entityManager
				.createQuery("SELECT contract from Contract contract LEFT JOIN FETCH contract.copyrightHolder ch "
						+ "LEFT JOIN FETCH contract.contractContacts cc "
						+ "LEFT JOIN FETCH contract.contractCustomLicFieldValues customLicFieldValues "
						+ "LEFT JOIN FETCH contract.contractDocuments cd "
						+ "LEFT JOIN FETCH contract.contractType ct "
						+ "WHERE contract.externalId = :ID");

		log.debug("get successful");
		query.setParameter("ID", id);
		// Unlike getFullContractById, this has no catch, so an unknown external id raises
		// NoResultException to the caller.
		final Contract contract = (Contract) query.getSingleResult();

		return contract;
	}

	@Override
	public Contract getContractByName(String name, String excludeExternalId) {
		Query query;
		// Finds the contract with this name among those whose externalId differs from
		// excludeExternalId; getSingleResult throws NoResultException for none and
		// NonUniqueResultException for more than one. Under SQL null rules, a null on either side
		// of the inequality matches no row.
		query = entityManager
				.createQuery("SELECT contract from Contract contract WHERE contract.externalId != :ID and contract.name = :NAME");

		log.debug("get successful");
		query.setParameter("ID", excludeExternalId);
		query.setParameter("NAME", name);

		return (Contract) query.getSingleResult();
	}

	@Override
	public List<Contract> getAllContracts() {
		Query query;
		query = entityManager
				.createQuery("SELECT contract from Contract contract");

		log.debug("get successful");
		return query.getResultList();
	}

	/**
	 * Find the instances of Contract by the Copyright Holder.
	 * 
	 * @param copyrightHolderId
	 *            An identifier that uniquely identifies the Copyright Holder.
	 * @return The Contracts of the Copyright Holder.
	 */

	@Override
	public List<Contract> findByCopyrightHolder(long copyrightHolderId) {
		Query query;
		query = entityManager
				.createQuery("SELECT contract from Contract contract WHERE contract.copyrightHolder.idCopyrightHolder = "
						+ copyrightHolderId);

		log.debug("get successful");
		return query.getResultList();
	}

	@Override
	public List<Contract> getContracts(int start, int length,
			String sortProperty, boolean isAscending) {

		final SearchCriteria criteria = new SearchCriteria();
		final Entity e = new Entity("Contract", Contract.class, "contract");

		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}
		e.addParameter(new SortParameter(sortProperty, sortOrder));

		criteria.addParameter(e);
		// Start and length are stored on the criteria and are also applied directly to the query
		// below.
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);

		final String s = getQuery(criteria);
		final Query query = entityManager.createQuery(s);
		query.setFirstResult(start);
		// A length of 0 means no limit. Example: start 20 with length 0 returns every contract
		// from the 21st on, while start 20 with length 10 returns the 21st to the 30th in sort
		// order.
		query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE
				: criteria.getRecordsCount());
		return query.getResultList();
	}

	private String getQuery(SearchCriteria criteria) {
		String query;
		final QueryBuilder queryBuilder = QueryBuilder.newInstance();
		query = queryBuilder.buildQuery(criteria);
		return query;
	}

	@Override
	public int count() {
		final SearchCriteria criteria = new SearchCriteria();
		final Entity e = new Entity("Contract", Contract.class, "contract");
		criteria.addParameter(e);
		// buildCountQuery produces a single-value count over all contracts, and the cast below
		// narrows the long result to int.
		final String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		final Query query = entityManager.createQuery(s);
		final long count = (Long) query.getSingleResult();
		return (int) count;
	}

	// Any exception from building or sending the mail is caught and logged, so it never leaves
	// persist, merge or remove. Example: name Alpha and activity created give the subject
	// "Contract created" and the body "Contract Alpha was created".
	private void sendEmail(final String name, final Set<String> recipients,
			final String activity) {
		try {
			final String subject = "Contract " + activity;
			final String body = "Contract " + name + " was " + activity;
			MailUtil.sendMail(subject, body, recipients);
		} catch (final Exception e) {
			log.error("Error sending email to recipients: "
					+ e.getLocalizedMessage());
		}
	}

	private Set<String> getRecipients(Contract contract) {

		final Set<String> recipients = new HashSet<>();

		final CopyrightHolder copyrightHolder = entityManager.getReference(
				CopyrightHolder.class, contract.getCopyrightHolder()
						.getIdCopyrightHolder());
		for (final CopyHolderContacts copyrightHolderContact : copyrightHolder
				.getCopyHolderContacts()) {
			if (copyrightHolderContact.getNotify() != null
					&& copyrightHolderContact.getNotify()) {
				recipients.add(copyrightHolderContact.getEmail());
			}
		}

		// Contract contacts come from the stored rows through the contacts manager, not from the
		// instance's own contacts collection.
		for (final ContractContacts contractContact : contactsManager
				.findByContract(contract.getIdContract())) {
			if (contractContact.getNotify() != null
					&& contractContact.getNotify()) {
				recipients.add(contractContact.getEmail());
			}
		}

		return recipients;
	}

	public List<ExpiringDetail> getAllContractsWithExpiringDeals() {

		// Native SQL returns one distinct row per contract name, deal name, expiry date and
		// contact email. It keeps deals that expire between now and now plus the contract's
		// reminder days, using 1 day when deal_expiry_reminder is null, and only contacts with
		// notify 'Y'. Example: a reminder of 7 includes a deal expiring in 3 days but not one
		// expiring in 10.
		String sql = "select distinct c.name as top_name,d.name as next_name,d.expiry_date,cc.email "
				+ "from CM_CONTRACT c "
				+ "join CM_DEAL d on c.id_contract = d.id_contract "
				+ "join CM_CONTRACT_CONTACTS cc on c.id_contract = cc.id_contract  "
				+ "where d.expiry_date between current_timestamp and (current_timestamp + CAST((COALESCE(c.deal_expiry_reminder, 1) || ' days') AS INTERVAL) )  "
				+ "and cc.notify = 'Y'  " + "order by c.name,d.name ";

		Query query = entityManager.createNativeQuery(sql);

		List<Object[]> resultList = query.getResultList();

		// Columns map to ExpiringDetail by position: contract name, deal name, expiry date, email;
		// the casts expect the driver to return String and Date values.
		List<ExpiringDetail> ret = resultList
				.stream()
				.map(rep -> new ExpiringDetail((String) rep[0], (String) rep[1],
						(Date) rep[2], (String) rep[3]))
				.collect(Collectors.toList());

		return ret;

	}

	private void validate(final Contract instance)
			throws ContractManagerValidationException {

		// The contract validator receives this bean along with the deal, field and entity
		// managers.
		validator.validate(instance, dealManager, fieldManager, entityManager,
				this);
		// getContractContacts must not return null here. Contacts are checked only when present,
		// and their existing list is a copy of the same collection, so they are validated against
		// one another rather than against stored rows.
		if (!(instance.getContractContacts().isEmpty())) {
			final List<ContractContacts> existentContacts = new ArrayList<ContractContacts>(
					instance.getContractContacts());
			contactsValidator.validate(instance.getContractContacts(),
					existentContacts);
		}

	}

}
