/*
 * Stateless EJB that manages Field definitions: validation, uniqueness, lookups, and a static
 * cache of per-screen sorted lists. persist and merge run FieldValidator, which is built with
 * currency and frequency managers obtained lazily, then check name-and-screen uniqueness, then
 * write and clear the cache. remove writes and then clears the cache. findByScreenName fills the
 * cache on a miss and hands out copies. findByTypeAndValue lets other managers test whether an id,
 * held as text, is used as a field's default or custom value.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.validation.FieldValidator;
import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IFrequencyManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FieldManager EJB
 */
@Stateless
@Local ( { IFieldManager.class })
public class FieldManager implements IFieldManager {

    private static final Log log = LogFactory.getLog(FieldManager.class);

    // Not container-injected. It is filled by the lazy getter on first use, or earlier through the
    // setter; the frequency manager below works the same way.
    private ICurrencyManager currencyManager;

    private IFrequencyManager frequencyManager;

    // findByScreenName results keyed by screen, sort property and direction. Shared by all pooled
    // instances; persist, merge and remove on any instance clear the whole map.
    private static final ConcurrentHashMap<String, List<Field>> fieldCache = new ConcurrentHashMap<String, List<Field>>();

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    // Looks the manager up through InjectionUtil on the first call and keeps the result in this
    // instance. The method is synchronized, so concurrent callers on the same instance trigger
    // only one lookup. A value passed to setCurrencyManager beforehand skips the lookup entirely.
    public synchronized ICurrencyManager getCurrencyManager() {
        if (currencyManager == null) {
            currencyManager = InjectionUtil.injectInstance("cms/CurrencyManager/local", ICurrencyManager.class);
        }
        return currencyManager;
    }

    public void setCurrencyManager(ICurrencyManager currencyManager) {
        this.currencyManager = currencyManager;
    }

    // Same lazy, synchronized lookup as getCurrencyManager, using the frequency manager's name.
    public synchronized IFrequencyManager getFrequencyManager() {
        if (frequencyManager == null) {
            frequencyManager = InjectionUtil.injectInstance("cms/FrequencyManager/local", IFrequencyManager.class);
        }
        return frequencyManager;
    }

    public void setFrequencyManager(IFrequencyManager frequencyManager) {
        this.frequencyManager = frequencyManager;
    }

    // Order matters here. Validation and the uniqueness check throw before anything is written,
    // which leaves the cache untouched. The cache is cleared only after persist returns. Unlike
    // remove, failures on this path are not logged here.
    public void persist(Field transientInstance) throws ContractManagerValidationException {
        log.debug("persisting Field instance");
        validate(transientInstance);
        isExists(transientInstance);
        entityManager.persist(transientInstance);
        log.debug("persist successful");
        reloadCache();
    }

    public void remove(Field persistentInstance) {
        log.debug("removing Field instance");
        try {
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
            // The cache is cleared only when remove succeeds. On a RuntimeException it is logged
            // and rethrown, and the cache stays as it was.
            reloadCache();
        }
        catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    public Field merge(Field detachedInstance) throws ContractManagerValidationException {
        log.debug("merging Field instance");
        validate(detachedInstance);
        isExists(detachedInstance);
        // The managed copy is returned while the argument stays detached, following JPA merge
        // semantics.
        Field result = entityManager.merge(detachedInstance);
        log.debug("merge successful");
        reloadCache();
        return result;
    }

    @Override
    public Field findById(long id) {
        log.debug("getting Field instance with id: " + id);

        try {
            Field instance = entityManager.find(Field.class, id);

            log.debug("get successful");
            return instance;
        }
        catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized List<Field> findByScreenName(ScreenName name, String sortProperty, boolean isAscending) {
        log.debug("getting Field instance for screen_name = " + name);
        // sortProperty is concatenated straight into the ORDER BY clause, so it must pass
        // isPropertyPath first. Anything else fails with IllegalArgumentException before the cache
        // or the database is consulted.
        if (!isPropertyPath(sortProperty)) {
            throw new IllegalArgumentException("Invalid sort property: " + sortProperty);
        }
        // The key is a plain concatenation. For example, sort property "name" with ascending true
        // gives the screen's name followed by "nametrue". A hit returns without running any query.
        final String key = name.toString() + sortProperty + isAscending;
        List<Field> result = fieldCache.get(key);
        if (result == null) {
            Query query = entityManager
            .createQuery("SELECT field from Field field WHERE field.screenName = :screenName ORDER BY field." + sortProperty + " "
                    + (isAscending ? "asc" : "desc"));
            query.setParameter("screenName", name);

            result = query.getResultList();
            log.debug("get successful");
            // Only non-null results are stored, so a null result is queried again on the next
            // call.
            if (result != null) {
                fieldCache.put(key, result);
            }
        }
        // return a copy of the list from the cache such that any changes to this list will not affect the list in the
        // cache
        return result != null ? new ArrayList<Field>(result) : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Field> findByTypeAndValue(FieldType type, String value) {
        try {
            log.debug("getting Field instance for type = " + type);
            // The LEFT JOIN keeps fields that have no custom values, so a match on the default
            // value alone still counts. distinct collapses the one-row-per-joined-value output, so
            // a field with several matching custom values appears only once.
            Query query = entityManager
            .createQuery("SELECT distinct field from Field field LEFT JOIN FETCH field.customLicFieldValues cust WHERE field.type = :type AND (field.defaultValue = :value OR cust.value = :value)");
            query.setParameter("type", type);
            query.setParameter("value", value);

            final List<Field> fields = query.getResultList();
            log.debug("get successful");
            return fields;
        }
        catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    // Same duplicate rule as the other managers, keyed on name plus screen. The check throws when
    // the instance is new (null id) or when the match has a different id. It passes when the match
    // is the instance's own row.
    private void isExists(Field transientInstance) throws ContractManagerValidationException {
        Field existing = findByNameAndScreen(transientInstance.getName(), transientInstance.getScreenName());
        if (existing != null
                && (transientInstance.getIdField() == null || !(existing.getIdField().longValue() == transientInstance.getIdField()
                        .longValue()))) {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("Field already exists!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    // Unlike isExists, this returns true even when the match is the instance itself, because ids
    // are ignored.
    public boolean exists(Field transientInstance) {
        Field field = findByNameAndScreen(transientInstance.getName(), transientInstance.getScreenName());
        if (field != null) {
            return true;
        }
        else
            return false;

    }

    // Returns null when nothing matches. More than one match throws NonUniqueResultException,
    // which is logged and rethrown.
    public Field findByNameAndScreen(String name, ScreenName screenName) {
        try {
            Query query = entityManager
            .createQuery("SELECT field from Field field WHERE field.name = :name and field.screenName = :screenName");
            query.setParameter("screenName", screenName);
            query.setParameter("name", name);

            log.debug("get successful");
            try {
                return (Field) query.getSingleResult();
            }
            catch (NoResultException e) {
                return null;
            }
        }
        catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    private void validate(Field field) throws ContractManagerValidationException {
        log.debug("Field Manager valiate started");
        // A fresh validator is built on every call. Calling the getters here triggers the lazy
        // lookups if they have not happened yet.
        final FieldValidator validator = new FieldValidator(getCurrencyManager(), getFrequencyManager());
        validator.validate(field);
        log.debug("Field Manager valiate exited");
    }

    // Every key is dropped, not only the screen that changed. Each key reloads from the database
    // on its next findByScreenName call.
    private void reloadCache() {
        fieldCache.clear();
    }

    // Accepts dotted Java identifier paths only. Splitting with limit -1 keeps trailing empty
    // parts, so "name." and "a..b" fail, as do null and "". Each part must start with an
    // identifier-start character and continue with non-ignorable identifier-part characters.
    // "license.name" passes; "name desc" and "name,id" fail on the space and the comma.
    private static boolean isPropertyPath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        for (String part : path.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                    return false;
                }
            }
        }
        return true;
    }
}
