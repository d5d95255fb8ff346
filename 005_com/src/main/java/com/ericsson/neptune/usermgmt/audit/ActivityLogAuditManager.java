package com.ericsson.neptune.usermgmt.audit;

import java.util.Date;

import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.neptune.security.audit.AbstractAuditor.AuditEntry;
import com.sysavio.neptune.usermgmt.activity.UserActivity;
import com.sysavio.neptune.usermgmt.activity.UserActivityLogger;

/**
 * Keeps the audits of user and role changes in the user activity log: one activity "&lt;action&gt;
 * &lt;entity type&gt;" of the changing user, described by the entity name, the address and the changes.
 */
public class ActivityLogAuditManager extends AbstractAuditManager {

	@Override
	protected void saveAudit(AuditEntry entry, String userName, String address) {
		UserActivity activity = new UserActivity(userName, new Date(), entry.getAction() + " " + entry.getEntityType());
		activity.setDescription(entry.getEntityName() + (address == null ? "" : " from " + address)
				+ (entry.getChanges() == null ? "" : " " + entry.getChanges()));
		activity.setActivitySuccessful(true);
		UserActivityLogger.logUserActivity(activity);
	}
}
