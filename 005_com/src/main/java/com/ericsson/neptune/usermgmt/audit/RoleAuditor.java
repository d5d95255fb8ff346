/*
 * Builds a JSON audit record for a role, recording its name, description and permissions when the
 * role is new or when each field differs from the old role. A single shared instance is exposed
 * through getInstance. Returns null when no field changed.
 */
package com.ericsson.neptune.usermgmt.audit;

import com.ericsson.neptune.security.audit.AbstractAuditor;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class RoleAuditor extends AbstractAuditor<Role> {
	/**
	 * The static initializer calls getInstance, so the shared instance exists as soon as the class
	 * loads.
	 */
	private static RoleAuditor instance = getInstance();

	protected RoleAuditor() {
	}

	/**
	 * Get the singleton instance of RoleAuditor.
	 * @return RoleAuditor
	 */
	public static RoleAuditor getInstance() {
		if (instance == null) {
			instance = new RoleAuditor();
		}

		return instance;
	}

	@Override
	public String auditEntity(final Role oldEntity, final Role newEntity) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode jsonNode = mapper.createObjectNode();
		ObjectNode changeNode = mapper.createObjectNode();

		// With no old role, each field is written with its new value and no comparison is made.
		boolean isCreated = (oldEntity == null);

		if (isCreated || hasStringValueChanged(newEntity.getName(), oldEntity.getName())) {
			changeNode.put("name", newEntity.getName());
		}

		if (isCreated || hasStringValueChanged(newEntity.getDescription(), oldEntity.getDescription())) {
			changeNode.put("description", newEntity.getDescription());
		}

		// Permissions count as changed when the counts differ or any old permission is missing
		// from the new set; order does not matter.
		if (isCreated || newEntity.getPermissions().size() != oldEntity.getPermissions().size()
				|| !newEntity.getPermissions().containsAll(oldEntity.getPermissions())) {

			ArrayNode permissionNode = mapper.createArrayNode();

			for (Permission permission : newEntity.getPermissions()) {
				// Each permission is written as its module name, an underscore and its own name,
				// e.g. module "content" with permission "edit" gives "content_edit".
				permissionNode.add(permission.getModule().getName() + "_" + permission.getName());
			}

			changeNode.put("permissions", permissionNode);
		}

		// An empty change node means nothing differed, so null is returned instead of an empty
		// record.
		if (changeNode.getElements().hasNext()) {
			jsonNode.put(getEntityType(), changeNode);
		} else {
			return null;
		}

		return jsonNode.toString();
	}

	@Override
	protected String getEntityType() {
		return "Role";
	}

	@Override
	protected String getEntityName(final Role entity) {
		// A role with no id yet is named with -1, e.g. "editor:-1".
		long id = entity.getId() == null ? -1 : entity.getId().longValue();
		return entity.getName() + ":" + id;
	}

}
