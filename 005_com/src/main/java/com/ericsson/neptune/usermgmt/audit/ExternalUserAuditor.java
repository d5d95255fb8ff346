/*
 * Builds audit entries for external users, using the reflected property diff from the base class
 * and adding a role comparison. Roles are compared by name sets, and the entity name joins the
 * user name and id.
 */
package com.ericsson.neptune.usermgmt.audit;

import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.util.EntityUtil;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.SetUtils;

public class ExternalUserAuditor extends FieldReflectionAuditor<User> {
	public static final String ENTITY_TYPE = "ExternalUser";

	@Override
	protected void auditAdditionalField(final User oldEntity, final User newEntity, final Map<String, Object> changes) {
		Set<String> oldRoles = oldEntity == null ? null : EntityUtil.toStringSet(oldEntity.getRoles());
		Set<String> newRoles = newEntity == null ? null : EntityUtil.toStringSet(newEntity.getRoles());
		// The sets are compared regardless of order; two null sets count as equal, while one null
		// and one empty set count as different and record the new roles.
		if (!SetUtils.isEqualSet(oldRoles, newRoles)) {
			changes.put("roles", newRoles);
		}

	}

	@Override
	protected String getEntityType() {
		return ENTITY_TYPE;
	}

	@Override
	protected String getEntityName(final User entity) {
		// An unsaved user with no id is named with -1, e.g. "jdoe:-1".
		long id = entity.getId() == null ? -1 : entity.getId().longValue();
		return entity.getUserName() + ":" + id;
	}

}
