package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.validation.CopyrightHolderContactsValidator;
import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderContactsValidator;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.enumeration.AuditAction;
import com.ericsson.enumeration.AuditType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICopyHolderContactsManager;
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
 * Home object for domain model class CopyHolderContacts.
 * 
 * @see com.ericsson.ejb.CopyHolderContacts
 * 
 */
@Stateless
@Local(ICopyHolderContactsManager.class)
public class CopyHolderContactsManager implements ICopyHolderContactsManager {

	/**
	 * One logger shared by all instances of the bean.
	 */
	private static final Log log = LogFactory
			.getLog(CopyHolderContactsManager.class);

	/**
	 * The container injects the persistence context of unit ContractManagerRealm; every read and
	 * write in this bean goes through it.
	 */
	@PersistenceContext(unitName = "ContractManagerRealm")
	private EntityManager entityManager;

	/**
	 * The container injects the audit bean; persist, remove and merge each record one entry with
	 * it after the entity manager call succeeds.
	 */
	@EJB
	private IAuditManager auditManager;

	/**
	 * This validator is built once per bean instance with new rather than injected, and only
	 * validate uses it.
	 */
	private ICopyrightHolderContactsValidator contactsValidator = new CopyrightHolderContactsValidator();

	@Override
	public void persist(CopyHolderContacts transientInstance)
	throws ContractManagerValidationException {
		log.debug("persisting CopyHolderContacts instance");

		try 
		{
			// Validation comes before persist, so a rejected contact never reaches the entity
			// manager and gets no audit entry.
			validate(transientInstance);

			entityManager.persist(transientInstance);
			log.debug("persist successful");
			
			// The name and the contact id fill the audit message's placeholders in this order.
			Object[] values = new Object[] { transientInstance.getName(), transientInstance.getIdContact() };
			auditManager.logAudit(AuditType.COPYRIGHT.getValue(),
					AuditAction.CREATE.getValue(),
					MessageFormat.format(AuditMessages.getString("audit.copyright.contact.create"),values));
		} 
		catch (ContractManagerValidationException re) 
		{
			// The validation exception is logged and rethrown unchanged, so the caller still gets
			// the validator's own exception.
			log.error("Persist failed due to validation", re);
			throw re;
		}
		catch (RuntimeException re) 
		{
			log.error("persist failed", re);
			throw re;
		}
	}

	@Override
	public void remove(CopyHolderContacts persistentInstance) {
		log.debug("removing CopyHolderContacts instance");
		try 
		{
			// JPA remove expects a managed instance; a detached one raises
			// IllegalArgumentException, which the catch below logs and rethrows.
			entityManager.remove(persistentInstance);
			log.debug("remove successful");
			
			// The audit text reads the name and id from the instance just removed, so both getters
			// are called after remove.
			Object[] values = new Object[] {persistentInstance.getName(), persistentInstance.getIdContact()}; 
			auditManager.logAudit(AuditType.COPYRIGHT.getValue(),
					AuditAction.DELETE.getValue(),
					MessageFormat.format(AuditMessages.getString("audit.copyright.contact.delete"),values));
		} 
		catch (RuntimeException re) 
		{
			log.error("remove failed", re);
			throw re;
		}
	}

	@Override
	public CopyHolderContacts merge(CopyHolderContacts detachedInstance) throws ContractManagerValidationException {
		log.debug("merging CopyHolderContacts instance");
		
		try 
		{
			// Same check as persist, done before merge so an invalid update is neither written nor
			// audited.
			validate(detachedInstance);

			// merge returns the managed copy, and callers should keep working with it; the audit
			// values below come from the detached argument.
			CopyHolderContacts result =  entityManager.merge(detachedInstance);
			log.debug("merge successful");
			
			// add to audit
			Object[] values = new Object[] {detachedInstance.getName(), detachedInstance.getIdContact()};
			auditManager.logAudit(AuditType.COPYRIGHT.getValue(),
					AuditAction.UPDATE.getValue(),
					MessageFormat.format(AuditMessages.getString("audit.copyright.contact.update"),values));

			return result;

		} 
		catch (ContractManagerValidationException re) 
		{
			log.error("merge failed", re);
			throw re;
		}
		catch (RuntimeException re)
		{
			log.error("merge failed", re);
			throw re;
		}
	}

	@Override
	public CopyHolderContacts findById(long id) {
		log.debug("getting CopyHolderContacts instance with id: " + id);
		try 
		{
			// find returns null when no row has this id, so callers must handle a null result.
			CopyHolderContacts instance = entityManager.find(
					CopyHolderContacts.class, id);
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
	public List<CopyHolderContacts> findByCopyrightHolder(long copyrightHolderId) {
		try 
		{
			Query query = entityManager
					.createQuery("SELECT contacts from CopyHolderContacts contacts WHERE contacts.copyrightHolder.idCopyrightHolder = "
							+ copyrightHolderId);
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
	public List<CopyHolderContacts> getCopyrightHoldersContacts(Long copyrightHolderKey,
			String sortProperty, boolean isAscending)
	{
		// The search has a holder filter and one sort key but no paging, so every matching contact
		// is returned.
		SearchCriteria criteria = new SearchCriteria();

		Entity e = new Entity("CopyHolderContacts", CopyHolderContacts.class, "copyHolderContacts");

		SortingOrder sortOrder = SortingOrder.ASCENDING;

		// Only isAscending=false switches the order; for example, false gives DESCENDING and true
		// keeps ASCENDING.
		if(!isAscending)
			sortOrder = SortingOrder.DESCENDING;

		e.addParameter(new SortParameter(sortProperty, sortOrder));
		e.addParameter(new ValueParameter("copyrightHolder", SearchType.NUMERIC, copyrightHolderKey));

		criteria.addParameter(e);

		String s = getQuery(criteria);

		Query query = entityManager.createQuery(s);
		return query.getResultList();
	}

	/**
	 * Each call creates a new QueryBuilder to turn the criteria into query text.
	 */
	private String getQuery(SearchCriteria criteria) {
		return QueryBuilder.newInstance().buildQuery(criteria);
	}

	/**
	 * Wraps the contact in a one-element set and validates it against the contacts stored for its
	 * holder; when the contact has no holder, existentContacts stays null and is passed to the
	 * validator as null.
	 */
	private void validate(CopyHolderContacts instance) throws ContractManagerValidationException
	{
		try 
		{
			Set<CopyHolderContacts> contacts = new HashSet<CopyHolderContacts>(0);
			List<CopyHolderContacts> existentContacts = null;

			if (instance.getCopyrightHolder() !=null)
			{
				// The query result is copied into a new ArrayList before the validator receives
				// it.
				existentContacts = new ArrayList<CopyHolderContacts>
				(findByCopyrightHolder(instance.getCopyrightHolder().getIdCopyrightHolder().longValue()));
			}

			contacts.add(instance);

			contactsValidator.validate(contacts, existentContacts);
		} 
		catch (ContractManagerValidationException e) 
		{
			log.error("CopyrightHolderContact Validation failed",e);
			throw e;
		}
		catch (RuntimeException e)
		{
			log.error("RuntimeException inside CopyrightHolderContact Validation ",e);
			throw e;
		}
	}

}
