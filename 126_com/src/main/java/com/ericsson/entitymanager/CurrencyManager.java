/*
 * Stateless session bean that stores, updates, deletes and lists currencies through a JPA entity
 * manager. persist and merge first call isExists, which rejects a currency whose name and symbol
 * belong to a different stored currency. remove first calls isCurrencyUsed, which rejects a
 * currency still linked to revenue pricings or license details, or used as a value in a
 * currency-type field. Each rejection is a ContractManagerValidationException holding one message,
 * thrown before the entity manager writes anything.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Currency;
import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IFieldManager;

import java.util.ArrayList;
import java.util.List;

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
 * Home object for domain model class Currency.
 * 
 * @see com.ericsson.ejb.Currency
 *
 */
@Stateless
@Local(ICurrencyManager.class)
public class CurrencyManager 
implements ICurrencyManager {
	
	private static final Log log = LogFactory.getLog(CurrencyManager.class);

	/**
	 * Used only by isCurrencyUsed, to find currency-type fields whose value is this currency's id.
	 */
	@EJB
	private IFieldManager fieldManager;

	@PersistenceContext(unitName="ContractManagerRealm")
	private EntityManager entityManager;


	@Override
	public void persist(Currency transientInstance) 
	throws ContractManagerValidationException {
		log.debug("persisting Currency instance");
		try {

			// A name and symbol clash with another stored currency throws here, so persist is
			// skipped.
			isExists(transientInstance);

			entityManager.persist(transientInstance);
			log.debug("persist successful");
		} catch (RuntimeException re) {
			log.error("persist failed", re);
			throw re;
		}
	}

	@Override
	public void remove(Currency persistentInstance)
	throws ContractManagerValidationException
	{
		log.debug("removing Currency instance");
		try {

			// Throws if the currency is still referenced anywhere, so remove is only reached for
			// an unused currency.
			isCurrencyUsed(persistentInstance);

			entityManager.remove(persistentInstance);
			log.debug("remove successful");
		} catch (RuntimeException re) {
			log.error("remove failed", re);
			throw re;
		}
	}

	/**
	 * Runs two checks in order and stops at the first hit: the currency's own revenue pricing and
	 * license detail collections, then a field lookup. Both collections must be non-null.
	 */
	private void isCurrencyUsed(Currency persistentInstance) throws ContractManagerValidationException 
	{
		List<String> validationErrors = new ArrayList<String>();
		
		if(!persistentInstance.getRevenuePricings().isEmpty()
			|| !persistentInstance.getLicenseDetails().isEmpty())
		{
			validationErrors.add("Currency ("+persistentInstance.getNameAndSymbol()+") is associated with a License!");
			throw new ContractManagerValidationException(validationErrors);
		}
		
		else
		{
			List<Field> fields = null;
			
			// Field values are matched as text, so currency id 7 is searched as "7"; getIdCurrency
			// must not be null.
			fields = fieldManager.findByTypeAndValue(FieldType.Currency, persistentInstance.getIdCurrency().toString());
			
			if(fields != null && !fields.isEmpty())
			{
				validationErrors.add("The Currency ("+persistentInstance.getNameAndSymbol()+") is used as a value [default or otherwise], and hence cannot be deleted at this time!");
				throw new ContractManagerValidationException(validationErrors);
			}
		}
		
	}

	@Override
	public Currency merge(Currency detachedInstance)
	throws ContractManagerValidationException {
		log.debug("merging Currency instance");
		try {

			// The duplicate check runs before merge, so an update cannot take another currency's
			// name and symbol.
			isExists(detachedInstance);

			Currency result = entityManager.merge(detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	@Override
	public Currency findById(long id) {
		log.debug("getting Currency instance with id: " + id);
		try {
			// find returns null when no currency has this id.
			Currency instance = entityManager.find(Currency.class, id);
			log.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	@Override
	public List<Currency> getAllCurrencies() {
		try {
			Query query = entityManager
			.createQuery("SELECT currency from Currency currency");
			
			List<Currency> currencies =  query.getResultList();
			
			log.debug("get successful");
			return currencies;
		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}

	private void isExists(Currency transientInstance) throws ContractManagerValidationException{
		// A stored currency with the same name and symbol counts as a clash unless it is the same
		// record. For example, existing id 3 and incoming id 3 passes, incoming id 5 fails, and an
		// incoming currency with a null id (a new one) fails.
		Currency existing = findByNameAndSymbol(transientInstance.getName(), transientInstance.getSymbol());
		
		if (existing != null && 
				(transientInstance.getIdCurrency() == null
				|| existing.getIdCurrency().longValue() != (transientInstance.getIdCurrency()).longValue())) 
		{
			
			List<String> validationErrors = new ArrayList <String> ();
			
			validationErrors.add("Currency already exists!");
			
			throw new ContractManagerValidationException(validationErrors);
		}
	}
	
	/**
	 * Returns null when nothing matches. More than one match raises NonUniqueResultException,
	 * which the outer catch logs and rethrows.
	 */
	private Currency findByNameAndSymbol(String name, String symbol) {
		try {
			Query query = entityManager
					.createQuery("SELECT currency from Currency currency WHERE currency.name = :name and currency.symbol = :symbol");
			query.setParameter("symbol", symbol);
			query.setParameter("name", name);
			log.debug("get successful");
			try {
				return (Currency) query.getSingleResult();
			} catch (NoResultException e) {
				
			}
			return null;

		} catch (RuntimeException re) {
			log.error("get failed", re);
			throw re;
		}
	}
	
	/**
	 * Looks up by name alone and returns null when no currency has that name; several currencies
	 * with the same name make getSingleResult throw, and that is logged and rethrown.
	 */
	public Currency findByName(String name) {
		try 
		{
			Query query = entityManager
				.createQuery("SELECT currency from Currency currency WHERE currency.name = :name");
			query.setParameter("name", name);
			log.debug("get successful");
			
			try 
			{
				return (Currency)  query.getSingleResult();
			} 
			catch (NoResultException e)
			{
			
			}
				
			return null;
		} 
		catch (RuntimeException re) 
		{
			log.error("get failed", re);
			throw re;
		}
	}

}
