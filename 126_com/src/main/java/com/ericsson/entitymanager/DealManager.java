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
import com.sysavio.neptune.authorization.service.IAuthorizationService;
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
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides Deal manager functionality
 * 
 *
 */
@Stateless
@Local(IDealManager.class)
public class DealManager implements IDealManager
{
    private static final Log log = LogFactory.getLog(DealManager.class);

    /**
     * Both validators are created with the bean instance rather than injected; validate uses them
     * on every persist and merge.
     */
    private IDealManagerValidator validator = new DealValidator();
    private IDealContactsValidator contactsValidator = new DealContactsValidator();

    @EJB
    private IDealContactsManager contactsManager;
    
    @EJB
    private IFieldManager fieldManager;
    
    @EJB
    private ICMLicenseManager licenseManager;
    
    @EJB
    private IAuthorizationService authorizationService;
    
    @EJB
    private IAuditManager auditManager;
    
    @PersistenceContext(unitName="ContractManagerRealm")
    private EntityManager entityManager;

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealManager#persist(com.ericsson.ejb.Deal)
     */
    @Override
    public void persist(Deal transientInstance) throws ContractManagerValidationException 
    {
        log.debug("persisting Deal instance");
        try 
        {
            // A validation failure stops here, before the persist call, the audit entry and the
            // email.
            validate(transientInstance);
            entityManager.persist(transientInstance);

            log.debug("persist successful");
            Object[] values = {transientInstance.getName(), transientInstance.getIdDeal()};
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.CREATE.getValue(),
                    MessageFormat.format(AuditMessages.getString("audit.deal.create"), values));
            sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
        }
        catch (RuntimeException re) 
        {
            log.error("persist failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealManager#remove(com.ericsson.ejb.Deal)
     */
    @Override
    public void remove(Deal persistentInstance) 
    {
        log.debug("removing Deal instance");
        try 
        {
            // Recipients and name are captured before remove, so the notice does not depend on
            // reading the deal after it has been removed.
            Set<String> recipients = getRecipients(persistentInstance);
            String name = persistentInstance.getName();
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
            Object[] values = {persistentInstance.getName(), persistentInstance.getIdDeal()};
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.DELETE.getValue(),
                    MessageFormat.format(AuditMessages.getString("audit.deal.delete"), values));
            sendEmail(name, recipients, "deleted");
        }
        catch (RuntimeException re)
        {
            log.error("remove failed", re);
            throw re;
        }
    }

    public List<Audit> logAuditDeleteCascade(Set<License> licenses)
    {
        List<Audit> audits = new ArrayList<Audit>();
        return audits;        
    }
    
    /* (non-Javadoc)
     * @see com.ericsson.service.IDealManager#merge(com.ericsson.ejb.Deal)
     */
    @Override
    public Deal merge(Deal detachedInstance) throws ContractManagerValidationException 
    {
        log.debug("merging Deal instance");
        try 
        {
            validate(detachedInstance);
            Deal result = entityManager.merge(detachedInstance);
            log.debug("merge successful");
            Object[] values = {detachedInstance.getName(), detachedInstance.getIdDeal()};
            auditManager.logAudit(AuditType.DEAL.getValue(), AuditAction.UPDATE.getValue(),
                    MessageFormat.format(AuditMessages.getString("audit.deal.update"), values));
            // Recipients come from the contract id on the detached argument, while the deal
            // contacts are read from stored rows by deal id.
            sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
            return result;
        }
        catch (RuntimeException re) 
        {
            log.error("merge failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealManager#findById(long)
     */
    @Override
    public Deal findById(long id) 
    {
        log.debug("getting Deal instance with id: " + id);
        try 
        {
            Deal instance = entityManager.find(Deal.class, id);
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
     * @see com.ericsson.service.IDealManager#getFullDealById(long)
     */
    @Override
    public Deal getFullDealById(long id) 
    {
        log.debug("getting Deal instance with id: " + id);
        try 
        {
            // Fetch joins load the contract, contacts, custom field values, documents and type in
            // the same query, so they can be read once the entity leaves the bean. Being LEFT
            // joins, they keep a deal that has none of these.
            Query query = entityManager.createQuery("SELECT deal FROM Deal deal LEFT JOIN FETCH deal.contract c " +
                                                    "LEFT JOIN FETCH deal.dealContacts dc " +
                                                    "LEFT JOIN FETCH deal.dealCustomLicFieldValues customLicFieldValues " +
                                                    "LEFT JOIN FETCH deal.dealDocuments dd " +
                                                    "LEFT JOIN FETCH deal.dealType dt " +
                                                    "WHERE deal.idDeal = :ID");
            log.debug("get successful");
            query.setParameter("ID", id);
            // Unlike findById, a missing id makes getSingleResult throw NoResultException instead
            // of returning null.
            return (Deal) query.getSingleResult();
        }
        catch (RuntimeException re) 
        {
            log.error("get failed", re);
            throw re;
        }
    }
    
    /* (non-Javadoc)
     * @see com.ericsson.service.IDealManager#getFullDealByExternalId(java.lang.String)
     */
    @Override
    public Deal getFullDealByExternalId(String id) 
    {
        log.debug("getting Deal instance with id: " + id);
        try 
        {
            Query query = entityManager.createQuery("SELECT deal FROM Deal deal LEFT JOIN FETCH deal.contract c " +
                                                    "LEFT JOIN FETCH deal.dealContacts dc " +
                                                    "LEFT JOIN FETCH deal.dealCustomLicFieldValues customLicFieldValues " +
                                                    "LEFT JOIN FETCH deal.dealDocuments dd " +
                                                    "LEFT JOIN FETCH deal.dealType dt " +
                                                    "WHERE deal.externalId = :ID");
            log.debug("get successful");
            query.setParameter("ID", id);
            // Same fetch plan as getFullDealById, but keyed on externalId; a null id matches no
            // deal and leads to NoResultException.
            return (Deal) query.getSingleResult();
        }
        catch (RuntimeException re) 
        {
            log.error("get failed", re);
            throw re;
        }
    }

    /* (non-Javadoc)
     * @see com.ericsson.service.IDealManager#getAllDeals()
     */
    @Override
    public List<Deal> getAllDeals() 
    {
        try 
        {
            // Returns every deal, unsorted and unpaged.
            Query query = entityManager.createQuery("SELECT deal from Deal deal");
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
     * @see com.ericsson.service.IDealManager#findByContract(long)
     */
    @Override
    public List<Deal> findByContract(long contractId)
    {
        try 
        {
            // contractId is a primitive long concatenated into the JPQL text rather than bound as
            // a parameter.
            Query query = entityManager.createQuery("SELECT deal from Deal deal WHERE deal.contract.idContract = " + contractId);
            log.debug("get successful");
            return query.getResultList();
        }
        catch (RuntimeException re) 
        {
            log.error("get failed", re);
            throw re;
        }        
    }

    /**
     * start is a zero-based row offset; length is the page size, where 0 means no limit.
     */
    public List<Deal> getDeals(final int start, final int length, String sortProperty, boolean isAscending)
    {
        SearchCriteria criteria = new SearchCriteria();

        Entity e = new Entity("Deal", Deal.class, "deal");

        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if (!isAscending)
            sortOrder = SortingOrder.DESCENDING;

        e.addParameter(new SortParameter(sortProperty, sortOrder));

        criteria.addParameter(e);
        // The start and count are given to the criteria for the builder, and the page is also
        // applied on the Query below.
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);

        String s = getQuery(criteria);

        Query query = entityManager.createQuery(s);

        query.setFirstResult(start);
        // For example, start 20 and length 10 return rows 21 to 30; length 0 passes
        // Integer.MAX_VALUE, so every row from start onward is returned.
        query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());

        return query.getResultList();
    }
    
    private String getQuery(SearchCriteria criteria)
    {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }

    /**
     * Counts all deals, using the same entity alias as getDeals but with no sort.
     */
    public int count()
    {
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("Deal", Deal.class, "deal");
        criteria.addParameter(e);
        String s = QueryBuilder.newInstance().buildCountQuery(criteria);
        Query query = entityManager.createQuery(s);

        // A JPQL count returns a Long; casting it to int wraps around for totals above
        // Integer.MAX_VALUE.
        long count = (Long)query.getSingleResult();
        return (int)count;
    }
    
    /**
     * Builds the subject "Deal created" and the body "Deal X was created" for activity "created".
     * Any exception from mailing is logged and swallowed, so a mail failure does not reach the
     * caller or undo the write.
     */
    private void sendEmail(String name, Set<String> recipients, String activity)
    {
    	try
    	{
	        String subject = "Deal " + activity;
	        String body = "Deal " + name + " was " + activity;
	        MailUtil.sendMail(subject, body, recipients);
    	}
    	catch (Exception e) 
    	{
    		// Only the message is logged, not the stack trace.
    		log.error("Error sending email to recipients: " + e.getLocalizedMessage());
		}
    }
    
    /**
     * Collects notification addresses from three contact lists; an address that appears in more
     * than one list is kept once.
     */
    private Set<String> getRecipients(Deal deal)
    {
    	// put unique recipients into a set
    	Set<String> recipients = new HashSet<String>();
    	// getReference may return an uninitialised proxy; its state is loaded when
    	// getCopyrightHolder is called, which fails then if no contract has this id.
    	Contract contract = entityManager.getReference(Contract.class, deal.getContract().getIdContract());
    	CopyrightHolder copyrightHolder = contract.getCopyrightHolder();
    	
    	for (CopyHolderContacts copyrightHolderContact : copyrightHolder.getCopyHolderContacts())
    	{
    		// notify is a Boolean; the null check makes a null flag count as false and avoids
    		// unboxing null.
    		if (copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify())
    		    recipients.add(copyrightHolderContact.getEmail());
    	}
    	
    	for (ContractContacts contractContact : contract.getContractContacts())
    	{
    		if (contractContact.getNotify() != null && contractContact.getNotify())
    		    recipients.add(contractContact.getEmail());
    	}
    	
    	// Deal contacts are read as stored rows through the contacts bean by deal id, not from the
    	// deal's in-memory collection.
    	for (DealContacts dealContact : contactsManager.findByDeal(deal.getIdDeal()))
    	{
    		if (dealContact.getNotify() != null && dealContact.getNotify())
    		    recipients.add(dealContact.getEmail());
    	}
    	
        return recipients;
    }
    
    
	/**
	 * Returns one ExpiringDetail per distinct combination of deal name, license name, expiry date
	 * and contact email.
	 */
	@Override
	public List<ExpiringDetail> getAllDealsWithExpiringLicenses() 
	{	
		// The window runs from systimestamp to systimestamp plus the deal's licenseExpiryReminder,
		// or plus 1 when that is null, using the database's own functions and date arithmetic.
		// Only contacts with notify set are included, sorted by deal name, then license name.
		Query query = entityManager.createQuery("select distinct new com.ericsson.ejb.ExpiringDetail(d.name, l.name, l.expiryDate, dc.email)" +
				" from Deal d, License l, DealContacts dc" +
				" inner join d.licenses as l inner join d.dealContacts as dc" +
				" where l.expiryDate between systimestamp and (systimestamp + NVL(d.licenseExpiryReminder, 1))" +
				" and dc.notify = true order by d.name, l.name");
        return query.getResultList();
	}
    
    private void validate (Deal instance) throws ContractManagerValidationException
    {
        try
        {
            // The validator receives the managers and the EntityManager so it can look up related
            // data itself.
            validator.validate(instance, licenseManager, fieldManager, entityManager);
            
            // getDealContacts must not return null; an empty collection skips the contact check.
            if (!instance.getDealContacts().isEmpty())
            {
                // Contacts are checked against a copy of the same collection, so each one is
                // compared with the deal's full set, including itself.
                List<DealContacts> existentContacts = new ArrayList<DealContacts>(instance.getDealContacts());
                contactsValidator.validate(instance.getDealContacts(), existentContacts);
            }
        }
        catch (ContractManagerValidationException e) 
        {
            log.error("Contract Validation failed", e);
            throw e;
        }
        catch (RuntimeException e)
        {
            log.error("RuntimeException inside Contract Validation ", e);
            throw e;
        }
    }
}
