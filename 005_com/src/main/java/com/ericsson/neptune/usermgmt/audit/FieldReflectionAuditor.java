/*
 * Records an audit record as JSON by reading each configured bean property from the old and new
 * entity and keeping only those that differ. Subclasses then add any fields needing custom
 * comparison through auditAdditionalField. The property list and ObjectMapper are injected by
 * setters and must be set before auditing. The changes are wrapped under the subclass's entity
 * type key, and the method returns null when nothing changed.
 */
package com.ericsson.neptune.usermgmt.audit;

import com.ericsson.neptune.security.audit.AbstractAuditor;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

public abstract class FieldReflectionAuditor<T> extends AbstractAuditor<T> {
	private static Logger logger = Logger.getLogger(FieldReflectionAuditor.class);

	private List<String> propertyNames;
	private ObjectMapper objectMapper;

	@SuppressWarnings("unchecked")
	@Override
	protected String auditEntity(final T oldEntity, final T newEntity) {
		// With no configured properties nothing is audited at all, not even the subclass's
		// additional fields.
		if (propertyNames == null || propertyNames.isEmpty()) {
			return null;
		}

		Map<String, Object> changes = new HashMap<String, Object>(20);

		for (String property : propertyNames) {
			if (StringUtils.isBlank(property)) {
				continue;
			}

			// A property that cannot be read is logged and skipped, so the other properties are
			// still compared.
			try {
				auditProperty(oldEntity, newEntity, changes, property);
			} catch (Exception e) {
				logger.warn("cannot get property[" + property + "] from " + newEntity, e);
			}
		}

		// Runs after the reflected properties, so an entry it writes under the same key replaces
		// the reflected value.
		auditAdditionalField(oldEntity, newEntity, changes);  

		if (changes.size() > 0) {
			// The result has the form {"ExternalUser":{"email":"a@b"}}, with the entity type key
			// taken from the subclass.
			Map<String, Object> result = new HashMap<String, Object>(1);
			result.put(getEntityType(), changes);
			
			try {
				return objectMapper.writeValueAsString(result);
			} catch (Exception e) {
				logger.warn("cannot get audit log", e);
				return null;
			}
		}

		return null;
	}
	
	private void auditProperty(final T oldEntity, final T newEntity, final Map<String, Object> changes,
			final String property) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException,
			Exception {
		Object newValue = PropertyUtils.getProperty(newEntity, property);

		// A null old entity means creation, so every configured property is recorded with its new
		// value.
		if (oldEntity == null) {
			changes.put(property, newValue);
		} else {
			Object oldValue = PropertyUtils.getProperty(oldEntity, property);

			if (isChanged(oldValue, newValue)) {
				changes.put(property, newValue);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean isChanged(final Object oldValue, final Object newValue) {
		if (oldValue == null || newValue == null) {
			return !ObjectUtils.equals(oldValue, newValue);
		}

		// Collections count as equal when their sizes match and the new one contains every old
		// element, so order is ignored; [a,b] against [b,a] is unchanged.
		if (newValue instanceof Collection) {
			Collection oldCol = (Collection) oldValue;
			Collection newCol = (Collection) newValue;
			return oldCol.size() != newCol.size() || !newCol.containsAll(oldCol);
		}
		
		return !ObjectUtils.equals(oldValue, newValue);
	}
	
	protected abstract void auditAdditionalField(final T oldEntity, final T newEntity, final Map<String, Object> changes);

	public void setPropertyNames(final List<String> propertyNames) {
		this.propertyNames = propertyNames;
	}

	public void setObjectMapper(final ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

}
