package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.DealContactsValidator;
import com.ericsson.cms.contractmgmt.validation.DealValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IDealContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.IDealManagerValidator;
import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.ejb.License;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IDealContactsManager;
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
 * Home object for domain model class Deal.
 * @see com.ericsson.ejb.Deal
 * 
 */
@Local(IDealManager.class)
@Stateless
public class DealManager implements IDealManager {

	private static final Log log = LogFactory.getLog(DealManager.class);
	/**
	 * Both validators are created per bean instance, not injected; the deal validator instead
	 * receives the managers, the EntityManager and this bean on each call from validate.
	 */
	private final IDealManagerValidator validator = new DealValidator();
	private final IDealContactsValidator contactsValidator = new DealContactsValidator();

	@EJB
	private IDealContactsManager contactsManager;

    @EJB
    private IFieldManager fieldManager;

    @EJB
    private ICMLicenseManager licenseManager;
	
	@EJB
    private IAuditManager auditManager;

	@PersistenceContext(unitName="ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Validation runs before persist, so an invalid deal is never handed to the persistence
	 * context; audit and mail follow only after persist returns.
	 */
	public void persist(Deal transientInstance) throws ContractManagerValidationException {
		log.debug("persisting Deal instance");
		validate(transientInstance);
		entityManager.persist(transientInstance);
		log.debug("persist successful");
        // Name and id become MessageFormat arguments 0 and 1 for the audit message pattern; the id
        // is read after persist.
        final Object values[] = {transientInstance.getName(), transientInstance.getIdDeal()};
		auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.CREATE.getValue(),
                MessageFormat.format(AuditMessages.getString("audit.deal.create"), values));
		sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
		
	}

	/**
	 * Recipients and name are taken before the entity is removed, while its contract link and its
	 * contacts can still be looked up.
	 */
	public void remove(Deal persistentInstance) {
		log.debug("removing Deal instance");
		Set<String> recipients = getRecipients(persistentInstance);
		String name = persistentInstance.getName();
		entityManager.remove(persistentInstance);
		log.debug("remove successful");
        final Object values[] = {persistentInstance.getName(), persistentInstance.getIdDeal()};
        auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.DELETE.getValue(), MessageFormat.format(AuditMessages.getString("audit.deal.delete"), values));
		sendEmail(name, recipients, "deleted");
	}
	
	

    public List<Audit> logAuditDeleteCascade(Set<License> licenses) {
	    return new ArrayList();
    }

    /**
     * Audit and mail use the fields of the detached argument; the caller gets the managed copy
     * returned by merge.
     */
    public Deal merge(Deal detachedInstance) throws ContractManagerValidationException {
		log.debug("merging Deal instance");
		validate(detachedInstance);
		Deal result = entityManager.merge(detachedInstance);
		log.debug("merge successful");
        final Object values[] = {detachedInstance.getName(), detachedInstance.getIdDeal()};
        auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.UPDATE.getValue(),
                MessageFormat.format(AuditMessages.getString("audit.deal.update"), values));
		sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
		return result;
	}

	/**
	 * Returns null when no Deal has this id.
	 */
	public Deal findById(long id) {
		log.debug("getting Deal instance with id: " + id);
		Deal instance = entityManager.find(Deal.class, id);
		log.debug("get successful");
		return instance;
	}

	/**
	 * The fetch joins load the contract, contacts, custom license field values, documents and type
	 * in the same query, so they are populated on the returned deal; when no row matches, the
	 * error is logged and null is returned.
	 */
	public Deal getFullDealById(final long id) {

		log.debug("getting Deal instance with id: " + id);
		Deal deal = null;
		Query query = entityManager.createQuery("SELECT deal FROM Deal deal "
				+ "LEFT JOIN FETCH deal.contract c "
				+ "LEFT JOIN FETCH deal.dealContacts dc "
				+ "LEFT JOIN FETCH deal.dealCustomLicFieldValues customLicFieldValues "
				+ "LEFT JOIN FETCH deal.dealDocuments dd "
				+ "LEFT JOIN FETCH deal.dealType dt "
				+ "WHERE deal.idDeal = :ID");
		log.debug("get successful");
		query.setParameter("ID", id);
		try {
			deal =  (Deal) query.getSingleResult();
		} catch (NoResultException e) {
			log.error("the deal is not exists. ", e);
		}
		return deal;
	}

	/**
	 * Unlike getFullDealById, a missing external id is not caught: NoResultException reaches the
	 * caller.
	 */
	public Deal getFullDealByExternalId(final String id) {

		log.debug("getting Deal instance with id: " + id);
		Query query = entityManager.createQuery("SELECT deal FROM Deal deal " 
				+ "LEFT JOIN FETCH deal.contract c " 
				+ "LEFT JOIN FETCH deal.dealContacts dc " 
				+ "LEFT JOIN FETCH deal.dealCustomLicFieldValues customLicFieldValues " 
				+ "LEFT JOIN FETCH deal.dealDocuments dd " 
			    + "LEFT JOIN FETCH deal.dealType dt " 
				+ "WHERE deal.externalId = :ID");
		log.debug("get successful");
		query.setParameter("ID", id);
		return (Deal) query.getSingleResult();
	}
	
	/**
	 * Returns every deal, unsorted and unpaged.
	 */
	public List<Deal> getAllDeals() {
		Query query = entityManager.createQuery("SELECT deal from Deal deal");
		log.debug("get successful");
		return query.getResultList();
	}

	/**
	 * Returns the deals whose contract has the given id, in no defined order.
	 */
	@Override
	public List<Deal> findByContract(final long contractId) {
		Query query = entityManager.createQuery("SELECT deal from Deal deal " +
							"WHERE deal.contract.idContract = " + contractId);
		log.debug("get successful");
		return query.getResultList();
	}

	/**
	 * Builds a criteria for the Deal entity with alias "deal" and one sort on sortProperty, passed
	 * through unchanged; start is stored on the criteria and also applied directly to the query.
	 */
	@SuppressWarnings("unchecked")
	public List<Deal> getDeals(final int start, final int length, final String sortProperty, final boolean isAscending) {

		SearchCriteria criteria = new SearchCriteria();

		Entity e = new Entity("Deal", Deal.class, "deal");
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;

		}
		e.addParameter(new SortParameter(sortProperty, sortOrder));
		criteria.addParameter(e);
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);

		String s = getQuery(criteria);

		Query q = entityManager.createQuery(s);
		q.setFirstResult(start);
		// A length of 0 means no limit: it becomes setMaxResults(Integer.MAX_VALUE). With start 20
		// and length 10, at most the 21st to 30th rows in sort order are returned.
		q.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

		return q.getResultList();
	}

	/**
	 * Creates a new QueryBuilder on each call.
	 */
	private String getQuery(SearchCriteria criteria) {

		QueryBuilder builder = QueryBuilder.newInstance();
		return builder.buildQuery(criteria);

	}

	/**
	 * Uses the same entity definition as getDeals, without sort or paging; the Long count is
	 * narrowed to int.
	 */
	public int count() {

		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("Deal", Deal.class, "deal");
		criteria.addParameter(e);
		String s = QueryBuilder.newInstance().buildCountQuery(criteria);
		Query q = entityManager.createQuery(s);

		long count = (Long) q.getSingleResult();

		return (int) count;
	}
	
	/**
	 * For name "Alpha" and activity "deleted", the subject is "Deal deleted" and the body "Deal
	 * Alpha was deleted". Any exception from MailUtil is only logged.
	 */
	private void sendEmail(String name, Set<String> recipients, String activity) {
		try {
			String subject = "Deal " + activity;
			String body = "Deal " + name + " was " + activity;
			MailUtil.sendMail(subject, body, recipients);
		} catch (Exception e) {
			log.error("Error sending email to recipients: " + e.getLocalizedMessage());
		}
	}

	/**
	 * The deal must have a contract with an id, since getReference is called with it. Addresses
	 * come from three sources, each contact counted only when its notify flag is non-null and
	 * true; the HashSet keeps an address shared by several contacts only once.
	 */
	private Set<String> getRecipients(Deal deal) {
		final Set<String> recipients = new HashSet<>();

		Contract contract = entityManager.getReference(Contract.class, deal.getContract().getIdContract());
		CopyrightHolder copyrightHolder = contract.getCopyrightHolder();

		for (CopyHolderContacts copyrightHolderContact : copyrightHolder.getCopyHolderContacts()) {
			if ((copyrightHolderContact.getNotify() != null) && copyrightHolderContact.getNotify().booleanValue()) {
				recipients.add(copyrightHolderContact.getEmail());
			}
		}
		for (ContractContacts contractContact : contract.getContractContacts()) {
			if ((contractContact.getNotify() != null) && contractContact.getNotify().booleanValue()) {
				recipients.add(contractContact.getEmail());
			}
		}
		// Deal contacts are read through the contacts manager by deal id, not from the deal's own
		// collection.
		for (DealContacts dealContact : contactsManager.findByDeal(deal.getIdDeal())) {
			if ((dealContact.getNotify() != null) && dealContact.getNotify().booleanValue()) {
				recipients.add(dealContact.getEmail());
			}
		}

		return recipients;
	}


	/**
	 * Selects licenses whose expiry falls between now and now plus the deal's reminder in days,
	 * where a null reminder counts as 1. For example, a reminder of 7 keeps licenses expiring
	 * within the next seven days. Only contacts with notify 'Y' are joined, and distinct rows are
	 * sorted by deal name, then license name.
	 */
	@Override
	public List<ExpiringDetail> getAllDealsWithExpiringLicenses() {

		String sql = "select distinct d.name as top_name,l.name as next_name,l.expiry_date,dc.email from CM_DEAL d join CM_LICENSE l on d.id_deal=l.id_deal "
				+ "join CM_DEAL_CONTACTS dc on d.id_deal=dc.id_deal "
				+ "where l.expiry_date between current_timestamp and (current_timestamp +  CAST((COALESCE(d.license_expiry_reminder, 1) || ' days') as INTERVAL)) and dc.notify='Y' "
				+ "order by d.name,l.name ";

		// Indexes 0 to 3 of each row follow the select list: deal name, license name, expiry date,
		// contact email.
		Query query = entityManager.createNativeQuery(sql);

		// interpret result
		List<Object[]> resultList = query.getResultList();

		// map it to the domain.
		return resultList.stream()
				.map(rep -> new ExpiringDetail((String) rep[0], (String) rep[1], (Date) rep[2], (String) rep[3]))
				.collect(Collectors.toList());
	}
	
	
	/**
	 * The contacts validator runs only when the deal has contacts; it gets the contact collection
	 * plus a list copy of those same contacts as the existing ones.
	 */
	private void validate(Deal instance) throws ContractManagerValidationException {
		
		validator.validate(instance, licenseManager, fieldManager, entityManager, this);
		
		if (!instance.getDealContacts().isEmpty()) {
		    final List<DealContacts> existentContacts = new ArrayList(instance.getDealContacts());
		    contactsValidator.validate(instance.getDealContacts(), existentContacts);
		}

	}

}
