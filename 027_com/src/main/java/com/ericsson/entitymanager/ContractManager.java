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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
 * This class maps a POJO to create(),update(),delete() the entities in
 * DataBase
 * 
 */
@Local(IContractManager.class)
@Stateless
public class ContractManager implements IContractManager {
	private static final Log log = LogFactory.getLog(ContractManager.class);
	private final IContractValidator validator = new ContractValidator();
	private final IContractContactsValidator contactsValidator = new ContractContactsValidator();

	@EJB
	private IContractContactsManager contactsManager;
	@EJB
	private IDealManager dealManager;
	@EJB
	private IAuditManager auditManager;
	@EJB
	private IFieldManager fieldManager;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Persist a Contract entity. The entity is validated before is persisted.
	 *
	 * @param transientInstance
	 *            - the Contract entity to persist
	 * @throws ContractManagerValidationException
	 */
	@Override
	public void persist(Contract transientInstance) throws ContractManagerValidationException {
		log.debug("persisting Contract instance");
		
		validate(transientInstance);
		
		entityManager.persist(transientInstance);
		log.debug("persist successful");
		Object[] values = new Object[2];
		values[0] = transientInstance.getName();
		values[1] = transientInstance.getIdContract();
		// The audit text fills placeholder 0 with the name and 1 with the id, so the id is read
		// after persist, when it may have been assigned.
		this.auditManager.logAudit(AuditType.CONTRACT.getValue(), AuditAction.CREATE.getValue(), MessageFormat.format(AuditMessages.getString("audit.contract.create"), values));
		// Mail goes out only after validation, persist and audit have all succeeded; a failed mail
		// is logged, never thrown, so the create is not rolled back by it.
		sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
	}

	/**
	 * Remove a Contract entity.
	 *
	 * @param persistentInstance
	 *            - the Contract entity to remove
	 */
	@Override
	public void remove(Contract persistentInstance) {
		log.debug("removing Contract instance");

        // Recipients and name are read before the remove, because contacts may no longer be found
        // once the contract is gone; the mail still goes out after the delete.
        Set<String> recipients = getRecipients(persistentInstance);
		String name = persistentInstance.getName();

		// The audit entry and the mail are only reached when the remove returns normally; an
		// exception here skips both.
		entityManager.remove(persistentInstance);
		log.debug("remove successful");
		Object[] values = new Object[2];
		values[0] = persistentInstance.getName();
		values[1] = persistentInstance.getIdContract();
		this.auditManager.logAudit(AuditType.CONTRACT.getValue(), AuditAction.DELETE.getValue(), MessageFormat.format(AuditMessages.getString("audit.contract.delete"), values));
		sendEmail(name, recipients, "deleted");
	}

	/**
	 * Audit for dependent deals; no audits are logged and an empty list is returned.
	 *
	 * @param deals
	 *            - list of deals to be deleted
	 */
	@Override
	public List<Audit> logAuditDeleteCascade(Set<Deal> deals) {
		// No audit rows are written for cascaded deal deletes; callers always get a new empty,
		// mutable list.
		List<Audit> audits = new ArrayList<Audit>();
		return audits;
	}

	/**
	 * Merge the state of the given entity into the current persistence context.
	 * The entity is validated before is merged.
	 *
	 * @param detachedInstance
	 *            - the detached Contract entity to merge
	 * @throws ContractManagerValidationException
	 */
	@Override
	public Contract merge(Contract detachedInstance) throws ContractManagerValidationException {
		log.debug("merging Contract instance");
		
		validate(detachedInstance);
		
		// The name and id for the audit are read from the detached argument, not from the returned
		// managed copy.
		Contract result = entityManager.merge(detachedInstance);
		log.debug("merge successful");
		Object[] values = new Object[2];
		values[0] = detachedInstance.getName();
		values[1] = detachedInstance.getIdContract();
		this.auditManager.logAudit(AuditType.CONTRACT.getValue(), AuditAction.UPDATE.getValue(), MessageFormat.format(AuditMessages.getString("audit.contract.update"), values));
		sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
		return result;
	}

	/**
	 * find Contract entity by id.
	 * 
	 * @param id
	 *            - the Contract id to find
	 * @return Contract entity object.
	 */
	@Override
	public Contract findById(long id) {
		log.debug("getting Contract instance with id: " + id);

		Contract instance = entityManager.find(Contract.class, id);
		log.debug("get successful");
		return instance;
	}

	/**
	 * get full Contract entity by id.
	 *
	 * @param id
	 *            - the Contract id to find
	 * @return Contract entity object with associated copyright Holder, contract
	 *         contacts, custom license field values, contract documents and
	 *         contract type.
	 */
	@Override
	public Contract getFullContractById(final Long id) {
		Contract contract = null;
		Query query = entityManager
				.createQuery("SELECT contract from Contract contract "
						+ "LEFT JOIN FETCH contract.copyrightHolder ch "
						+ "LEFT JOIN FETCH contract.contractContacts cc "
						+ "LEFT JOIN FETCH contract.contractCustomLicFieldValues customLicFieldValues "
						+ "LEFT JOIN FETCH contract.contractDocuments cd "
						+ "LEFT JOIN FETCH contract.contractType ct "
						+ "WHERE contract.idContract = :ID");
		log.debug("get successful");
		query.setParameter("ID", id);
		try {
			// getSingleResult can also throw NonUniqueResultException if the fetch joins return
			// duplicate rows for one contract; only the no-row case is caught.
			contract = (Contract) query.getSingleResult();
		} catch (NoResultException e) {

			// A missing id yields null, logged at error level, rather than an exception.
			log.error("the contract is not exist. ", e);
		}
		return contract;

	}

	/**
	 * get full Contract entity by external id.
	 *
	 * @param id - the Contract external id to find
	 * @return Contract entity object with associated copyright Holder, contract
	 *         contacts, custom license field values, contract documents and
	 *         contract type.
	 */
	@Override
	public Contract getFullContractByExternalId(final String id) {
        Query query = entityManager
                .createQuery("SELECT contract from Contract contract "
                        + "LEFT JOIN FETCH contract.copyrightHolder ch "
                        + "LEFT JOIN FETCH contract.contractContacts cc "
                        + "LEFT JOIN FETCH contract.contractCustomLicFieldValues customLicFieldValues "
                        + "LEFT JOIN FETCH contract.contractDocuments cd "
                        + "LEFT JOIN FETCH contract.contractType ct "
                        + "WHERE contract.externalId = :ID");
        log.debug("get successful");
        query.setParameter("ID", id);
        // Unlike the lookup by id, a missing external id throws NoResultException to the caller.
        return (Contract) query.getSingleResult();
    }

    /**
     * retrieve a Contract entity by contract name.
     *
     * @param name
     *            - the Contract name
     * @return Contract entity object.
     */
    @Override
    public Contract getContractByName(String name, final String excludeExternalId) {
        Query query = entityManager
                .createQuery("SELECT contract from Contract contract "
                        + "WHERE contract.externalId != :ID and contract.name = :NAME");
        log.debug("get successful");
        query.setParameter("ID", excludeExternalId);
        query.setParameter("NAME", name);

        return (Contract) query.getSingleResult();
    }

	/**
	 * get all Contract entities.
	 * 
	 * @return Contract list.
	 */
	@Override
	public List<Contract> getAllContracts() {
		Query query = entityManager.createQuery("SELECT contract from Contract contract");
		log.debug("get successful");
		return query.getResultList();
	}

	/**
	 * get Contract using Copyright Holder instance.
	 *
	 * @param copyrightHolderId
	 *            - the copyrightHolder id
	 * @return List of Contract
	 */
	@Override
	public List<Contract> findByCopyrightHolder(long copyrightHolderId) {
		// The id is a primitive long concatenated into the query, so it cannot carry query text.
		Query query = entityManager.createQuery("SELECT contract from Contract contract " + "WHERE contract.copyrightHolder.idCopyrightHolder = "
				+ copyrightHolderId);
		log.debug("get successful");
		return query.getResultList();
	}

	/**
	 * Find Contract entities based on the provided criteria. Set the
	 * searchCriteria first-result, max-results parameters and execute the query.
	 *
	 * @param start
	 *        - the start index
	 * @param length
	 * 		  - the length
	 * @param sortProperty
	 *        - the sort property
	 * @param isAscending
	 *        - flag for sorting ascending order
	 * @return the list of Contract entities resulted from the query execution
	 */
	@Override
    public List<Contract> getContracts(int start, int length,String sortProperty,boolean isAscending) {
	    SearchCriteria criteria = new SearchCriteria(); 
        Entity e = new Entity("Contract",
                Contract.class,"contract");
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if (!isAscending){
            sortOrder  = SortingOrder.DESCENDING;
        }
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        criteria.addParameter(e);
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);
        
        String s = getQuery(criteria);
        Query query = entityManager.createQuery(s);
        // The start index is applied both to the criteria and to the query itself.
        query.setFirstResult(start);
        // A length of 0 means no limit: it becomes Integer.MAX_VALUE.
        query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());
        return query.getResultList(); 
    }
	
	/**
	 * Build query based on SearchCriteria
	 *
	 * @param criteria
	 * 		  - the search criteria
	 * @return query
	 */
	private String getQuery(SearchCriteria criteria) {
	    String query = QueryBuilder.newInstance().buildQuery(criteria);
	    return query;
	}
	
	/**
	 * Count the contracts from the db and return the number or contracts
	 *
	 * @return number of contracts
	 */
	@Override
    public int count() {
	    SearchCriteria criteria = new SearchCriteria(); 
        Entity e = new Entity("Contract",
                Contract.class,"contract");
        criteria.addParameter(e);
	    String s = QueryBuilder.newInstance().buildCountQuery(criteria);
	    Query query = entityManager.createQuery(s);
	    long count = (Long)query.getSingleResult();
        // The count is narrowed to int; a count above Integer.MAX_VALUE would wrap.
        return (int)count;
    }

	/**
	 * Send notification email to recipient list.
	 *
	 * @param name
	 * 		  - the contract name
	 * @param recipients
	 *   	  - recipients list
	 * @param activity
	 * 		  - contains created, modified, deleted
	 */
	private void sendEmail(String name, Set<String> recipients, String activity) {
		try {
			String subject = "Contract " + activity;
			String body = "Contract " + name + " was " + activity;
			MailUtil.sendMail(subject, body, recipients);
		} catch (Exception e) {
			log.error("Error sending email to recipients: " + e.getLocalizedMessage());

		}

	}
	
	/**
	 * Get recipient list. Recipients are all contacts that are to be notified from the same contract and corresponding
	 * copyright holder.
	 *
	 * @param contract
	 * 	 	  The contract that triggered the notification
	 * @return recipient list
	 */
	private Set<String> getRecipients(Contract contract) {
		Set<String> recipients = new HashSet<String>();
		CopyrightHolder copyrightHolder = entityManager.getReference(CopyrightHolder.class, contract.getCopyrightHolder().getIdCopyrightHolder());

		for (CopyHolderContacts copyrightHolderContact : copyrightHolder.getCopyHolderContacts()) {
			// A null notify flag counts as false; the set drops duplicate addresses, e.g. one
			// address on both the holder and the contract gives one recipient.
			if (copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify()) {
				recipients.add(copyrightHolderContact.getEmail());
			}
		}

		List<ContractContacts> contractContacts = contactsManager.findByContract(contract.getIdContract());

		for (ContractContacts contractContact : contractContacts) {
			if (contractContact.getNotify() != null && contractContact.getNotify()) {
				recipients.add(contractContact.getEmail());
			}
		}

		return recipients;
	}

	/**
	 * Get details of deals expiring between systimestamp and (systimestamp + the contract's
	 * deal expiry reminder, default 1), together with the contract contacts marked to be notified.
	 */
	@Override
	public List<ExpiringDetail> getAllContractsWithExpiringDeals() {
		Query query = entityManager
				.createQuery("select distinct new com.ericsson.ejb.ExpiringDetail("
						+ "c.name, d.name, d.expiryDate, cc.email) "
						+ "from Contract c "
						+ "inner join c.deals as d "
						+ "inner join c.contractContacts as cc "
						+ "where "
						+ "d.expiryDate between systimestamp and (systimestamp + NVL(c.dealExpiryReminder, 1)) "
						+ "and cc.notify = true " + "order by c.name, d.name");
		return query.getResultList();
	}

	private void validate(final Contract instance) throws ContractManagerValidationException {
		validator.validate(instance, dealManager, fieldManager, entityManager, this);

		// Contact validation runs only when the contract has contacts; the same collection is
		// passed as both the list to check and the existing list.
		if (!instance.getContractContacts().isEmpty()) {
			List<ContractContacts> existentContacts = new ArrayList<ContractContacts>(instance.getContractContacts());
			contactsValidator.validate(instance.getContractContacts(), existentContacts);
		}
	}
	
}
