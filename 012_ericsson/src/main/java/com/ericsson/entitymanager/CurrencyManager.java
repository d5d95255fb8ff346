/*
 * Stores, updates, deletes and looks up currencies through JPA, and keeps an in-memory list of all
 * currencies that is rebuilt after each write. Persist and merge first reject a currency whose
 * name and symbol match a different stored row. Remove first rejects a currency still linked to
 * revenue pricings, license details or a currency-typed field value. Each rejection is a
 * ContractManagerValidationException carrying one message, thrown before the entity manager is
 * called. getAllCurrencies refills the shared list from the database and hands callers a copy.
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
 * home + ejb.Currency DAO
 */
@Stateless
@Local(ICurrencyManager.class)
public class CurrencyManager implements ICurrencyManager {

    private static final Log log = LogFactory.getLog(CurrencyManager.class);
    /**
     * Used only by isCurrencyUsed, to find fields whose stored value is this currency's id.
     */
    @EJB
    private IFieldManager fieldManager;
    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    /**
     * Per-instance list that only getAllCurrencies fills; callers only ever receive copies of it.
     */
    private List<Currency> allCurrenciesCache = new ArrayList<Currency>();

    public void persist(final Currency transientInstance) throws ContractManagerValidationException {
        log.debug("persisting Currency instance");

        // Throws before the insert, so a duplicate name and symbol never reaches the entity
        // manager.
        isExists(transientInstance);

        entityManager.persist(transientInstance);
        reloadAllCurrenciesCache();
        log.debug("persist successful");
    }

    public void remove(final Currency persistentInstance) throws ContractManagerValidationException {
        log.debug("removing Currency instance");

        // Throws while the currency is still referenced, so nothing is removed.
        isCurrencyUsed(persistentInstance);

        entityManager.remove(persistentInstance);
        reloadAllCurrenciesCache();

        log.debug("remove successful");
    }

    /**
     * Runs two checks in order and throws on the first that fails. Example: a currency with id 7
     * and no pricings or license details is still refused if any Currency-typed field has the
     * value "7".
     */
    private void isCurrencyUsed(Currency persistentInstance) throws ContractManagerValidationException {
        List<String> validationErrors = new ArrayList<String>();
        if ((!persistentInstance.getRevenuePricings().isEmpty()) || (!persistentInstance.getLicenseDetails().isEmpty())) {
            validationErrors.add("Currency (" + persistentInstance.getNameAndSymbol() + ") is associated " + "with a License!");
            throw new ContractManagerValidationException(validationErrors);
        } else {

            List<Field> fields = null;
            // Needs a non-null id; a currency that has never been stored fails here with a
            // NullPointerException.
            fields = fieldManager.findByTypeAndValue(FieldType.Currency, persistentInstance.getIdCurrency().toString());
            // A null result is treated the same as an empty one.
            if (fields != null && !fields.isEmpty()) {
                validationErrors.add("The Currency (" + persistentInstance.getNameAndSymbol() + ") is used as a value [default or otherwise], "
                    + "and hence cannot be deleted at this time!");
                throw new ContractManagerValidationException(validationErrors);
            }
        }

    }

    public Currency merge(final Currency detachedInstance) throws ContractManagerValidationException {
        log.debug("merging Currency instance");
        // The id comparison in isExists lets an instance keep its own name and symbol when it is
        // updated.
        isExists(detachedInstance);
        // Callers should keep working with the returned managed copy, not the detached argument.
        Currency result = entityManager.merge(detachedInstance);
        log.debug("merge successful");
        reloadAllCurrenciesCache();

        return result;
    }

    /**
     * Refilling the shared list is a side effect of getAllCurrencies; the copy that call returns
     * is discarded here.
     */
    private void reloadAllCurrenciesCache() {
        allCurrenciesCache.clear();
        getAllCurrencies();
    }

    /**
     * Returns null when no row has this id; runtime failures are logged and rethrown.
     */
    @Override
    public Currency findById(final long id) {
        log.debug("getting Currency instance with id: " + id);
        try {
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
        // Cleared on every call, since another pooled instance may have changed the currency rows.
        allCurrenciesCache.clear();
        if (allCurrenciesCache.size() == 0) {
            // No ORDER BY, so the list follows the order in which the database returns rows.
            Query query = entityManager.createQuery("SELECT currency from Currency currency");
            List<Currency> result = query.getResultList();
            log.debug("get successful");
            if (result != null) {
                allCurrenciesCache.addAll(result);
            }
        }

        return new ArrayList<Currency>(allCurrenciesCache);
    }

    /**
     * Example: a stored row with id 3 has name N and symbol S. A new instance (null id) with N and
     * S is refused, merging id 3 with N and S passes, and merging id 5 with N and S is refused.
     */
    private void isExists(Currency transientInstance) throws ContractManagerValidationException {
        Currency existing = findByNameAndSymbol(transientInstance.getName(), transientInstance.getSymbol());
        if (existing != null
            && (transientInstance.getIdCurrency() == null || existing.getIdCurrency().longValue() != transientInstance.getIdCurrency().longValue())) {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("Currency already exists!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    /**
     * Both columns must match exactly. No match gives null; more than one match makes
     * getSingleResult throw, and that error is logged and rethrown.
     */
    private Currency findByNameAndSymbol(final String name, final String symbol) {
        try {
            Query query = entityManager.createQuery("SELECT currency from Currency currency WHERE currency.name = :name and currency.symbol = :symbol");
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
     * Matches on name only. isExists allows the same name with different symbols, so several rows
     * may match, and getSingleResult then throws, which is logged and rethrown.
     */
    public Currency findByName(final String name) {
        try {
            Query query = entityManager.createQuery("SELECT currency from Currency currency WHERE currency.name = :name");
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
}
