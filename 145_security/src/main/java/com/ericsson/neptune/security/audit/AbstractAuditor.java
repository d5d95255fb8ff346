package com.ericsson.neptune.security.audit;

import java.io.Serializable;

/**
 * Turns a change of an entity (old and new state) into an audit entry for
 * {@link AbstractAuditManager#logAudit}. No old state means the entity was created, no new state that it
 * was deleted; an update that changed nothing gives no entry (null).
 *
 * @param <T> the audited entity type
 */
public abstract class AbstractAuditor<T> {

	public static final String ACTION_CREATE = "CREATE";
	public static final String ACTION_UPDATE = "UPDATE";
	public static final String ACTION_DELETE = "DELETE";

	public AuditEntry audit(final T oldEntity, final T newEntity) {
		if (oldEntity == null && newEntity == null) {
			return null;
		}
		if (newEntity == null) {
			return new AuditEntry(getEntityType(), getEntityName(oldEntity), ACTION_DELETE, null);
		}
		String changes = auditEntity(oldEntity, newEntity);
		if (changes == null && oldEntity != null) {
			return null;
		}
		return new AuditEntry(getEntityType(), getEntityName(newEntity),
				oldEntity == null ? ACTION_CREATE : ACTION_UPDATE, changes);
	}

	/**
	 * @return the changes from the old to the new entity as JSON, null when nothing changed
	 */
	protected abstract String auditEntity(T oldEntity, T newEntity);

	protected abstract String getEntityType();

	protected abstract String getEntityName(T entity);

	protected boolean hasStringValueChanged(final String newValue, final String oldValue) {
		return newValue == null ? oldValue != null : !newValue.equals(oldValue);
	}

	/**
	 * One audited change: entity type and name, action and the JSON of changed fields.
	 */
	public static class AuditEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String entityType;
		private final String entityName;
		private final String action;
		private final String changes;

		public AuditEntry(String entityType, String entityName, String action, String changes) {
			this.entityType = entityType;
			this.entityName = entityName;
			this.action = action;
			this.changes = changes;
		}

		public String getEntityType() {
			return entityType;
		}

		public String getEntityName() {
			return entityName;
		}

		public String getAction() {
			return action;
		}

		public String getChanges() {
			return changes;
		}

		@Override
		public String toString() {
			return action + " " + entityType + " " + entityName + (changes == null ? "" : " " + changes);
		}
	}
}
