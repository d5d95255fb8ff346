package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderValidator;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.ExpiringDetail;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.mail.MailUtil;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyrightHolderManager;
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
@Local(ICopyrightHolderManager.class)
@Stateless
public class CopyrightHolderManager implements ICopyrightHolderManager {
	private static final Log log = LogFactory.getLog(CopyrightHolderManager.class);
    
    /**
     * Loads a holder's contacts by holder id for getRecipients.
     */
    @EJB
    private ICopyHolderContactsManager contactsManager;
    @EJB
    private IAuditManager auditManager;

	/**
	 * Validators are created with the bean rather than injected, so each pooled bean instance
	 * holds its own pair.
	 */
	private final ICopyrightHolderValidator validator = new CopyrightHolderValidator();
	private final ICopyrightHolderContactsValidator contactsValidator = new CopyrightHolderContactsValidator();
	@EJB
	private IFieldManager fieldManager;

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;
	
	/**
	 * Persist a CopyrightHolder entity. The entity is validated before is
	 * persisted.
	 *
	 * @param transientInstance
	 *            - the CopyrightHolder entity to persist
	 * @throws ContractManagerValidationException
	 */
	@Override
	public void persist(CopyrightHolder transientInstance) throws ContractManagerValidationException {
		log.debug("persisting CopyrightHolder instance");
		// False marks a create; merge passes true. A failed validation throws here, before
		// anything is stored, audited or mailed.
		validate(transientInstance, false);

		entityManager.persist(transientInstance);
		log.debug("persist successful");
		// Fills the two MessageFormat placeholders of the audit message with the name and id; the
		// id is read after persist, so the audit sees whatever id the entity holds at that point.
		Object[] values = new Object[2];
		values[0] = transientInstance.getName();
		values[1] = transientInstance.getIdCopyrightHolder();
		this.auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.CREATE.getValue(), MessageFormat.format(AuditMessages.getString("audit.copyright.create"), values));
		// Recipients are found by querying contacts with this holder's id.
		sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
	}

	/**
	 * Remove a CopyrightHolder entity.
	 *
	 * @param persistentInstance
	 *            - the CopyrightHolder entity to remove
	 */
	@Override
	public void remove(CopyrightHolder persistentInstance) {
		log.debug("removing CopyrightHolder instance");

        // Recipients and name are taken before the entity is removed, so the mail still reaches
        // the contacts the holder had.
        Set<String> recipients = getRecipients(persistentInstance);
		String name = persistentInstance.getName();

		entityManager.remove(persistentInstance);
		log.debug("remove successful");
		Object[] values = new Object[2];
		// The audit reads name and id from the removed instance, which keeps its field values in
		// memory.
		values[0] = persistentInstance.getName();
		values[1] = persistentInstance.getIdCopyrightHolder();
		this.auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.DELETE.getValue(), MessageFormat.format(AuditMessages.getString("audit.copyright.delete"), values));
		sendEmail(name, recipients, "deleted");
	}

	/**
	 * Merge the state of the given entity into the current persistence context.
	 * The entity is validated before is merged.
	 *
	 * @param detachedInstance
	 *            - the detached CopyrightHolder entity to merge
	 * @throws ContractManagerValidationException
	 */
	 @Override    
    public CopyrightHolder merge(CopyrightHolder detachedInstance) throws ContractManagerValidationException {
	    log.debug("merging CopyrightHolder instance");
	    // True tells the validator this is an update of an existing holder.
	    validate(detachedInstance, true);
        CopyrightHolder result = entityManager.merge(detachedInstance);
        log.debug("merge successful");
        Object[] values = new Object[2];
        // The audit and mail use the detached argument's values, not the returned managed copy.
        values[0] = detachedInstance.getName();
        values[1] = detachedInstance.getIdCopyrightHolder();
        this.auditManager.logAudit(AuditType.COPYRIGHT.getValue(), AuditAction.UPDATE.getValue(), MessageFormat.format(AuditMessages.getString("audit.copyright.update"), values));
        sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
        return result;
	}

	/**
	 * find CopyrightHolder entity by id.
	 *
	 * @param id
	 *            - the CopyrightHolder id to find
	 * @return CopyrightHolder entity object.
	 */
	@Override
	public CopyrightHolder findById(long id) {
		log.debug("getting CopyrightHolder instance with id: " + id);

		// Find returns null when no row has this id.
		CopyrightHolder instance = entityManager.find(CopyrightHolder.class, id);
		log.debug("get successful");
		return instance;
	}
	
	/**
	 * get all CopyrightHolder entities.
	 * 
	 * @return CopyrightHolder list.
	 */
	@Override
	public List<CopyrightHolder> getAllCopyrightHolders() {
		// No paging here; every holder is loaded.
		Query query = entityManager.createQuery("SELECT copyrightholder from CopyrightHolder copyrightholder");
		log.debug("get successful");
		return query.getResultList();
	}
	/**
     * Find CopyrightHolder entities based on the provided criteria. Set the
     * searchCriteria first-result, max-results parameters and execute the query.
     * @param start
     *            - the start index
     * @param length
     *          - the length
     * @param sortProperty
     *          - the sort property
     * @param isAscending
     *          - flag for sorting ascending order
     * @return the list of copyright holder entities resulted from the query execution
     */
    @Override
    public List<CopyrightHolder> getCopyrightHolders(int start, int length,String sortProperty,boolean isAscending) {
        SearchCriteria criteria = new SearchCriteria(); 
        Entity e = new Entity("CopyrightHolder",
                CopyrightHolder.class,"copyright");
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        // The flag only chooses the direction; sortProperty is passed to the query builder as
        // given.
        if (!isAscending){
            sortOrder  = SortingOrder.DESCENDING;
        }
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        criteria.addParameter(e);
        // Start and length are stored in the criteria, but paging is also applied directly on the
        // query below.
        criteria.setStartingRecordNumber(start);
        criteria.setRecordsCount(length);
        
        String s = getQuery(criteria);
        Query query = entityManager.createQuery(s);
        query.setFirstResult(start);
        // A length of 0 means no limit: start 20 with length 0 returns every row from the 21st on,
        // while start 20 with length 10 returns rows 21 to 30.
        query.setMaxResults(criteria.getRecordsCount() == 0 ? Integer.MAX_VALUE : criteria.getRecordsCount());
        return query.getResultList(); 
    }
    
    /**
     * Build query based on SearchCriteria
     *
     * @param criteria
     *        - the search criteria
     * @return query
     */
    private String getQuery(SearchCriteria criteria) {
        String query = QueryBuilder.newInstance().buildQuery(criteria);
        return query;
    }
    
    /**
     * Count the CopyrightHolder from the db and return the number or CopyrightHolder
     *
     * @return number of CopyrightHolder
     */
    @Override
    public int count() {
        SearchCriteria criteria = new SearchCriteria(); 
        Entity e = new Entity("CopyrightHolder",
                CopyrightHolder.class,"copyright");
        criteria.addParameter(e);
        // The count query has no sort or paging; its single result is a Long.
        String s = QueryBuilder.newInstance().buildCountQuery(criteria);
        Query query = entityManager.createQuery(s);
        long count = (Long)query.getSingleResult();
        // Narrowing to int keeps the value only while the count fits in Integer.MAX_VALUE.
        return (int)count;
    }

    /**
     * Send notification email to recipient list.
     *
     * @param name
     *        - the copyright holder name
     * @param recipients
     *          - recipients list
     * @param activity
     *        - contains created, modified, deleted
     */
    private void sendEmail(String name, Set<String> recipients, String activity) {
        // Any exception while building or sending the mail is caught and logged, so a mail failure
        // does not fail the create, update or delete that called it.
        try {
            String subject = "Copyright Holder " + activity;
            String body = "Copyright Holder " + name + " was " + activity;
            MailUtil.sendMail(subject, body, recipients);
        } catch (Exception e) {
            log.error("Error sending email to recipients: " + e.getLocalizedMessage());

        }
    }

    /**
     * Get recipient list. Recipients are all contacts of the same copyright holder that are to be notified.
     * @param copyrightHolder
     *      The copyright holder that triggered the notification
     * @return recipient list
     */
    private Set<String> getRecipients(CopyrightHolder copyrightHolder) {
        // A set, so an address shared by several contacts is mailed once.
        Set<String> recipients = new HashSet<String>();

        List<CopyHolderContacts> copyrightHolderContacts = contactsManager.findByCopyrightHolder(copyrightHolder.getIdCopyrightHolder());

        for (CopyHolderContacts copyrightHolderContact : copyrightHolderContacts) {
            // Notify is a Boolean; null is treated the same as false.
            if (copyrightHolderContact.getNotify() != null && copyrightHolderContact.getNotify()) {
                recipients.add(copyrightHolderContact.getEmail());
            }
        }

        return recipients;
    }
    
    @Override
    public List<ExpiringDetail> getAllCopyrightHoldersWithExpiringContracts() {
        // The window runs from the database's systimestamp to one day later in Oracle date
        // arithmetic. Inner joins drop holders without contracts or without notify contacts, and
        // each row pairs one expiring contract with one contact email, ordered by holder then
        // contract name.
        Query query = entityManager
                .createQuery("select distinct new com.ericsson.ejb.ExpiringDetail("
                        + "ch.name, c.name, c.expiryDate, cc.email) " +
                        "from CopyrightHolder ch " +
                        "inner join ch.contracts as c " +
                        "inner join ch.copyHolderContacts as cc " +
                        "where c.expiryDate between systimestamp and (systimestamp + 1) " +
                        "and cc.notify = true " +
                        "order by ch.name, c.name");
        return query.getResultList();
    }

    @Override
    public CopyrightHolder getFullCopyritghHolderForXml(final Long key) {
        CopyrightHolder copyrightHolder = null;
        // DISTINCT matters because fetch-joining collections repeats the holder once per child
        // row; without it getSingleResult would see several results for one holder.
        Query query = entityManager
                .createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch " +
                		"LEFT JOIN FETCH ch.copyHolderDocuments  " +
                		"LEFT JOIN FETCH ch.copyHolderContacts  " +
                		"LEFT JOIN FETCH ch.copyHolderCustomLicFieldValues chcf " +
                		"LEFT JOIN FETCH chcf.field fld  " +
                		"LEFT JOIN FETCH fld.customLicFieldValues fldCF  " +
                		"WHERE ch.idCopyrightHolder = :ID");
        query.setParameter("ID", key);
        log.debug("get successful");
        try {
            copyrightHolder = (CopyrightHolder) query.getSingleResult();
        }
        catch (NoResultException e) {
            log.error("the copyright is not exist.",e);
        }
        return copyrightHolder;
    }

	@Override
	public CopyrightHolder getFullCopyritghHolderForXmlByExternalId(final String externalId) {
		// Same fetch joins as the id variant, but a missing external id is not caught, so
		// NoResultException reaches the caller.
		Query query = entityManager
				.createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch "
						+ "LEFT JOIN FETCH ch.copyHolderDocuments  " + "LEFT JOIN FETCH ch.copyHolderContacts  "
						+ "LEFT JOIN FETCH ch.copyHolderCustomLicFieldValues chcf " + "LEFT JOIN FETCH chcf.field fld  "
						+ "LEFT JOIN FETCH fld.customLicFieldValues fldCF  " + "WHERE ch.externalId = :ID");
		query.setParameter("ID", externalId);
		log.debug("get successful");
		return (CopyrightHolder) query.getSingleResult();
	}

	/* (non-Javadoc)
	 * @see com.ericsson.service.ICopyrightHolderManager#findByName(java.lang.String)
	 */
	@Override
	public CopyrightHolder findByName(String name) {
		log.debug("getting CopyrightHolder instance with name: " + name);
        try {
		// The query runs inside the try so an empty result becomes null; several holders with the
		// same name would still throw NonUniqueResultException, which is not caught.
		Query query = entityManager
				.createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch WHERE ch.name = :name");
		query.setParameter("name", name);
		log.debug("get successful");
		CopyrightHolder copyright = (CopyrightHolder) query.getSingleResult();
		return copyright;
        	}
        catch (NoResultException e)
        {
        	return null;
        }
	}

    @Override
    public CopyrightHolder findByExternalId(final String externalId) {
        log.debug("getting CopyrightHolder instance with id: " + externalId);
        Query query = entityManager
                .createQuery("SELECT copyrightholder from CopyrightHolder copyrightholder "
                        + "WHERE copyrightholder.externalId = :externalId");
        query.setParameter("externalId", externalId);
        // getResultList is used instead of getSingleResult, so no match gives null and several
        // matches give the first one, with no exception either way.
        List<?> result = query.getResultList();
        CopyrightHolder copyrightHolder = null;
        if (result != null && result.size() > 0) {
            copyrightHolder = (CopyrightHolder) result.get(0);
        }
        return copyrightHolder;
    }

    private void validate(final CopyrightHolder instance, final boolean isUpdate) throws ContractManagerValidationException {
        // The validator receives this manager and the entity manager so it can run its own
        // lookups, with isUpdate separating create from update rules.
        validator.validate(instance, fieldManager, entityManager, this, isUpdate);
        
        // Contact validation is skipped when the holder has no contacts.
        if (!instance.getCopyHolderContacts().isEmpty()) {
            // The second argument is a copy of the same contact collection, so the contacts are
            // checked against themselves.
            List<CopyHolderContacts> existentContacts = new ArrayList<CopyHolderContacts>(instance.getCopyHolderContacts());
            contactsValidator.validate(instance.getCopyHolderContacts(), existentContacts);
        }
    }
}
