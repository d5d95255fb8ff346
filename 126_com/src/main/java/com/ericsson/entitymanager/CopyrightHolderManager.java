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
import com.ericsson.service.IContractManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyrightHolderManager;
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
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Home object for domain model class CopyrightHolder.
 * 
 * @see com.ericsson.ejb.CopyrightHolder
 * 
 */
@Stateless
@Local(ICopyrightHolderManager.class)
public class CopyrightHolderManager implements ICopyrightHolderManager 
{

	private static final Log log = LogFactory
			.getLog(CopyrightHolderManager.class);

	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * Used only by getRecipients, to load the contacts stored for a holder.
	 */
	@EJB
	private ICopyHolderContactsManager contactsManager;
	
	@EJB
	private IContractManager contractManager;
	
	@EJB
	private IAuditManager auditManager;
	
	@EJB
    private IAuthorizationService authorizationService;

	/**
	 * Built once per bean instance; validate calls it with the field manager and the entity
	 * manager so it can run its own lookups.
	 */
	private ICopyrightHolderValidator validator = new CopyrightHolderValidator();

	private ICopyrightHolderContactsValidator contactsValidator = new CopyrightHolderContactsValidator();

	/**
	 * The container injects this bean; it is only passed into the holder validator.
	 */
	@EJB
	private IFieldManager fieldManager;
	
	@Override
    public void persist(CopyrightHolder transientInstance)
	throws ContractManagerValidationException {
		log.debug("persisting CopyrightHolder instance");
		try 
		{
			// Validation runs before persist, so a rejected holder is not stored, audited or
			// announced by mail.
			validate(transientInstance);
			entityManager.persist(transientInstance);
			log.debug("persist successful");
			
			// add to audit
			Object[] values = new Object[] {transientInstance.getName(), transientInstance.getIdCopyrightHolder()};
			auditManager.logAudit(AuditType.COPYRIGHT.getValue(),AuditAction.CREATE.getValue(),
					MessageFormat.format(AuditMessages.getString("audit.copyright.create"),values));
			
			// Recipients are queried by the holder's id after persist; sendEmail swallows any mail
			// error, so persist still completes.
			sendEmail(transientInstance.getName(), getRecipients(transientInstance), "created");
		} 
		catch (RuntimeException re) 
		{
		    log.error("persist failed", re);
		    throw re;
		}
	}
	
	@Override
	public void remove(CopyrightHolder persistentInstance) {
		log.debug("removing CopyrightHolder instance");
		try 
		{
			// collect recipients and name before delete, then send the delete email.
			Set<String> recipients = getRecipients(persistentInstance);
			String name = persistentInstance.getName();
			
			// After this call the holder is scheduled for deletion, so the recipients and name
			// gathered above are what the mail step uses.
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			
			// add to audit
			Object[] values = new Object[] {persistentInstance.getName(), persistentInstance.getIdCopyrightHolder()};
			auditManager.logAudit(AuditType.COPYRIGHT.getValue(),AuditAction.DELETE.getValue(),
					MessageFormat.format(AuditMessages.getString("audit.copyright.delete"),values));
			// The email uses the name and recipient set captured before remove, not a fresh
			// lookup.
			sendEmail(name, recipients, "deleted");
		} 
		catch (RuntimeException re) 
		{
		    log.error("remove failed", re);
		    throw re;
		}
	}

	@Override
	public CopyrightHolder merge(CopyrightHolder detachedInstance) throws ContractManagerValidationException {
		log.debug("merging CopyrightHolder instance");
		
		try 
		{
		    // Validation happens before merge, so an invalid update is never written.
		    validate(detachedInstance);
			
			// merge returns the managed copy, which is the object returned to the caller; audit
			// and mail read the detached argument.
			CopyrightHolder result =  entityManager.merge(detachedInstance);
			log.debug("merge successful");
			
			// add to audit
			Object[] values = new Object[] {detachedInstance.getName(), detachedInstance.getIdCopyrightHolder()};
			auditManager.logAudit(AuditType.COPYRIGHT.getValue(),AuditAction.UPDATE.getValue(),
					MessageFormat.format(AuditMessages.getString("audit.copyright.update"),values));
			
			sendEmail(detachedInstance.getName(), getRecipients(detachedInstance), "modified");
			
			return result;
		} 
		
		catch (RuntimeException re)
		{
		    log.error("merge failed", re);
		    throw re;
		}
	}

	@Override
	public CopyrightHolder findById(long id) {
		log.debug("getting CopyrightHolder instance with id: " + id);
		try 
		{
		    // find returns null when no holder has this id.
		    CopyrightHolder instance = entityManager.find(CopyrightHolder.class, id);
		    log.debug("get successful");
		    return instance;
		} 
		catch (RuntimeException re) 
		{
		    log.error("get failed", re);
		    throw re;
		}
	}

	@Override
	public List<CopyrightHolder> getAllCopyrightHolders() {
		try 
		{
			Query query = entityManager.createQuery("SELECT copyrightholder from CopyrightHolder copyrightholder");
			log.debug("get successful");
		    return query.getResultList();
		} 
		catch (RuntimeException re) 
		{
		    log.error("get failed", re);
		    throw re;
		}
	}

	@Override
	public List<CopyrightHolder> getCopyrightHolders(int start, int length,
			String sortProperty, boolean isAscending) 
	{
		// Builds one page of holders sorted on sortProperty, with no filter.
		SearchCriteria criteria = new SearchCriteria();

		Entity e = new Entity("CopyrightHolder", CopyrightHolder.class,"copyright");

		SortingOrder sortOrder = SortingOrder.ASCENDING;

		if(!isAscending)
			sortOrder = SortingOrder.DESCENDING;

		e.addParameter(new SortParameter(sortProperty, sortOrder));

		criteria.addParameter(e);
		// Paging is stored in the criteria for QueryBuilder and also applied to the Query itself
		// at setFirstResult and setMaxResults.
		criteria.setStartingRecordNumber(start);
		criteria.setRecordsCount(length);

		String s = getQuery(criteria);

		Query query = entityManager.createQuery(s);
		// start is a zero-based row offset; for example, start=20 with length=10 returns rows 21
		// to 30 of the sorted result.
		query.setFirstResult(start);
		// A length of 0 means no limit: getRecordsCount()==0 turns into Integer.MAX_VALUE, so
		// every row from start onward is returned.
		query.setMaxResults(criteria.getRecordsCount()==0?Integer.MAX_VALUE:criteria.getRecordsCount());

		return query.getResultList();
	}

	private String getQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildQuery(criteria);
	}

	@Override
	public int count() 
	{
		// Counts all holders with the same entity setup as getCopyrightHolders but no sort or
		// paging; the single result is a Long, cast to int.
		SearchCriteria criteria = new SearchCriteria();

		Entity e = new Entity("CopyrightHolder", CopyrightHolder.class,"copyright");

		criteria.addParameter(e);

		String s = QueryBuilder.newInstance().buildCountQuery(criteria);

		Query query = entityManager.createQuery(s);

		long c = (Long) query.getSingleResult();

		return (int) c;
	}

	private void sendEmail(String name, Set<String> recipients, String activity) 
	{
		try {
			String subject = "Copyright Holder " + activity;
			String body = "Copyright Holder " + name + " was " + activity;

			MailUtil.sendMail(subject, body, recipients);
		} catch (Exception e) {
			log.error("Error sending email to recipients: "
					+ e.getLocalizedMessage());
		}
	}
	/**
	 * Keeps only contacts whose notify flag is true; a null flag counts as false. The HashSet
	 * drops repeated email addresses, so a shared address gets one mail.
	 */
	private Set<String> getRecipients(CopyrightHolder copyrightHolder) 
	{
		Set<String> recipients = new HashSet<String>();
		for (CopyHolderContacts copyrightHolderContact : contactsManager.findByCopyrightHolder(copyrightHolder.getIdCopyrightHolder())) 
		{
			if (copyrightHolderContact.getNotify() != null
					&& copyrightHolderContact.getNotify()) 
			{
				recipients.add(copyrightHolderContact.getEmail());
			}
		}

		return recipients;
	}

	@Override
	public List<ExpiringDetail> getAllCopyrightHoldersWithExpiringContracts() 
	{
		// Yields one row per holder name, contract and notifying contact email for contracts whose
		// expiryDate lies between systimestamp and systimestamp + 1. DISTINCT removes repeated
		// rows from the two inner joins, and rows are ordered by holder name, then contract name.
		Query query = entityManager
				.createQuery("select distinct new com.ericsson.ejb.ExpiringDetail(ch.name, c.name, c.expiryDate, cc.email) "
						+ "from CopyrightHolder ch "
						+ "inner join ch.contracts as c "
						+ "inner join ch.copyHolderContacts as cc "
						+ "where c.expiryDate between systimestamp and (systimestamp + 1) "
						+ "and cc.notify = true order by ch.name, c.name");
		return query.getResultList();
	}

	@Override
	public CopyrightHolder getFullCopyritghHolderForXml(Long key) 
	{
		try 
		{
			// Fetch joins load the documents, contacts, custom field values, their fields and
			// those fields' values in the same query. DISTINCT collapses the repeated root rows
			// the joins produce. No match makes getSingleResult throw NoResultException, which is
			// logged and rethrown.
			Query query = entityManager
			.createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch LEFT JOIN FETCH ch.copyHolderDocuments " +
					" LEFT JOIN FETCH ch.copyHolderContacts " +
					" LEFT JOIN FETCH ch.copyHolderCustomLicFieldValues chcf LEFT JOIN FETCH chcf.field fld " +
					" LEFT JOIN FETCH fld.customLicFieldValues fldCF " +
					" WHERE ch.idCopyrightHolder = :ID");

			query.setParameter("ID", key);

			log.debug("get successful");
			return (CopyrightHolder)  query.getSingleResult();
		} 
		catch (RuntimeException e) 
		{
			log.error("get failed", e);
			throw e;
		}
	}

	@Override
	public CopyrightHolder getFullCopyritghHolderForXmlByExternalId(String externalId)
	{
		try 
		{
			// Same fetch-joined load as getFullCopyritghHolderForXml, but it matches on externalId
			// instead of the primary key.
			Query query = entityManager
			.createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch LEFT JOIN FETCH ch.copyHolderDocuments " +
					" LEFT JOIN FETCH ch.copyHolderContacts " +
					" LEFT JOIN FETCH ch.copyHolderCustomLicFieldValues chcf LEFT JOIN FETCH chcf.field fld " +
					" LEFT JOIN FETCH fld.customLicFieldValues fldCF " +
					" WHERE ch.externalId = :ID");

			query.setParameter("ID", externalId);

			log.debug("get successful");
			return (CopyrightHolder)  query.getSingleResult();
		} 
		catch (RuntimeException e) 
		{
			log.error("get failed", e);
			throw e;
		}
	}


	@Override
    public CopyrightHolder findByName(String name) 
	{
		log.debug("getting CopyrightHolder instance with name: " + name);
		try 
		{
			// Returns null when no holder has this name. NoResultException is caught before the
			// general RuntimeException handler because it is a subclass of it; more than one match
			// still fails through that handler.
			Query query = entityManager.createQuery("SELECT DISTINCT ch FROM CopyrightHolder ch WHERE ch.name = :name");
			query.setParameter("name", name);
			log.debug("get successful");
			return (CopyrightHolder)  query.getSingleResult();
		} 
		catch (NoResultException e)
		{
				return null;
		}
		catch (RuntimeException re) 
		{
			log.error("get failed", re);
			throw re;
		}
	}

	
	@Override
	public CopyrightHolder findByExternalId(String externalId) 
	{
		log.debug("getting CopyrightHolder instance with id: " + externalId);
		try 
		{
			// Unlike findByName, a missing external id is not turned into null: getSingleResult's
			// NoResultException is logged and rethrown.
			Query query = entityManager.createQuery("SELECT copyrightholder from CopyrightHolder copyrightholder WHERE copyrightholder.externalId = :externalId");
			query.setParameter("externalId", externalId);
			CopyrightHolder instance = (CopyrightHolder) query.getSingleResult();
			log.debug("get successful");
			return instance;
		} 
		catch (RuntimeException re) 
		{
			log.error("get failed", re);
			throw re;
		}
	}
	
	/**
	 * First validates the holder itself. Then, if it has contacts, validates them with a copy of
	 * the same contact collection as the existing list, so the contacts are only checked against
	 * each other. getCopyHolderContacts must not return null here.
	 */
	private void validate(CopyrightHolder instance) throws ContractManagerValidationException
	{
		try 
		{
			validator.validate(instance, fieldManager, entityManager);

			if(!instance.getCopyHolderContacts().isEmpty())
			{
				List<CopyHolderContacts> existentContacts = 	new ArrayList<CopyHolderContacts>(	 instance.getCopyHolderContacts()	);
				contactsValidator.validate(instance.getCopyHolderContacts(), existentContacts);
			}
		} 
		catch (ContractManagerValidationException e) 
		{
			log.error("CopyrightHolder Validation failed",e);
			throw e;
		}
		catch (RuntimeException e)
		{
			log.error("RuntimeException inside CopyrightHolder Validation ",e);
			throw e;
		}

	}

}
