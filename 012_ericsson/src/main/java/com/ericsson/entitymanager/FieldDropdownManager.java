/*
 * Stateless EJB that manages FieldDropdown entities, the selectable options attached to a Field.
 * persist and merge first reject an option whose value is already used by another option of the
 * same field. remove first asks FieldManager.findByTypeAndValue whether any field of the same type
 * holds this option's id as a default or custom value, and refuses if so. These checks throw
 * ContractManagerValidationException before the EntityManager is touched. Runtime failures are
 * logged and rethrown unchanged.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.Field;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldDropdownManager;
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
 * FieldDropdownManager EJB
 */
@Stateless
@Local ( { IFieldDropdownManager.class })
public class FieldDropdownManager implements IFieldDropdownManager {

    private static final Log log = LogFactory.getLog(FieldDropdownManager.class);

    // Supplies the usage lookup that remove depends on; it matches field values against option ids
    // held as text.
    @EJB
    private IFieldManager fieldManager;

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    public void persist(FieldDropdown transientInstance) throws ContractManagerValidationException {
        log.debug("persisting FieldDropdown instance");
        try {
            // The duplicate check runs first so that a clashing value never reaches the
            // persistence context.
            isExists(transientInstance);
            entityManager.persist(transientInstance);
            log.debug("persist successful");
        }
        catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    public void remove(FieldDropdown persistentInstance) throws ContractManagerValidationException {
        log.debug("removing FieldDropdown instance");
        try {
            // If the usage check throws, remove never runs and the option stays in place.
            isFieldDropDownUsed(persistentInstance);
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
        }
        catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    // Usage is matched as text. The option's id is converted to a string and compared with the
    // default and custom values of fields that share the type of the option's own field. For
    // example, option id 42 under a field of type T is found in use if any T-typed field holds
    // "42". getField() and getIdFieldDropdown() must be non-null, otherwise this throws a
    // NullPointerException.
    private void isFieldDropDownUsed(FieldDropdown persistentInstance) throws ContractManagerValidationException {
        List<Field> fields = null;
        fields = fieldManager.findByTypeAndValue(persistentInstance.getField().getType(), persistentInstance
                .getIdFieldDropdown().toString());
        if (fields != null && !fields.isEmpty()) {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("The Drop Down (" + persistentInstance.getValue() + ") is used as a value [default or otherwise], and hence canno" +
            		"t be deleted at this time!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    public FieldDropdown merge(FieldDropdown detachedInstance) throws ContractManagerValidationException {
        log.debug("merging FieldDropdown instance");
        try {
            // A merged instance keeps its own id, so isExists lets it match its own row and keep
            // or re-save its current value.
            isExists(detachedInstance);
            FieldDropdown result = entityManager.merge(detachedInstance);
            log.debug("merge successful");
            return result;
        }
        catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    public FieldDropdown findById(long id) {
        log.debug("getting FieldDropdown instance with id: " + id);

        try {
            FieldDropdown instance = entityManager.find(FieldDropdown.class, id);

            log.debug("get successful");
            return instance;
        }
        catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    // Returns every option of the given field, or an empty list when it has none. There is no
    // ORDER BY, so the order is whatever the database returns.
    @SuppressWarnings("unchecked")
    public List<FieldDropdown> findByFieldId(long id) {
        log.debug("getting FieldDropDown for field.idField: " + id);
        try {
            Query query = entityManager
            .createQuery("SELECT fielddropdown from FieldDropdown fielddropdown WHERE fielddropdown.field.idField = :id");
            query.setParameter("id", id);

            log.debug("get successful");
            return query.getResultList();
        }
        catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    // A duplicate is another option with the same value under the same field id. The check throws
    // when the instance is new (null id) or when the match has a different id. Example: an
    // existing row has id 5, value "Red", field 3. Saving id 5 with "Red" passes, while id 9 or a
    // null id with "Red" in field 3 fails. The instance's field must be non-null.
    private void isExists(FieldDropdown transientInstance) throws ContractManagerValidationException {
        FieldDropdown existing = findByValueAndField(transientInstance.getValue(), transientInstance.getField().getIdField());
        if (existing != null && (transientInstance.getIdFieldDropdown() == null || !(existing.getIdFieldDropdown().longValue() == transientInstance
                .getIdFieldDropdown().longValue()))) {
            List<String> validationErrors = new ArrayList<String>();
            validationErrors.add("Field Drop Down already exists!");
            throw new ContractManagerValidationException(validationErrors);
        }
    }

    // Returns null when nothing matches. If more than one row matches, getSingleResult throws
    // NonUniqueResultException, a RuntimeException that the outer catch logs and rethrows.
    private FieldDropdown findByValueAndField(String value, long fieldId) {
        try {
            Query query = entityManager
            .createQuery("SELECT fielddropdown from FieldDropdown fielddropdown WHERE fielddropdown.value = :value AND fielddropdown.field.idField = :id");
            query.setParameter("id", fieldId);
            query.setParameter("value", value);

            log.debug("get successful");
            try {
                return (FieldDropdown) query.getSingleResult();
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
}
