/*
 * logAudit works out who made a change and from where, logs one line, and hands the entry to the
 * subclass's saveAudit. The user is taken from the OAuth2 principal attribute on the request, then
 * from an existing session, then from the container's user principal. If none of these gives a
 * name, the user stays system, and the address stays null when there is no request.
 */
package com.ericsson.neptune.security.audit;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import com.ericsson.neptune.security.NeptunePrincipal;

/**
 * Records audit entries with the user and address of the request that caused them (or "system" when the
 * change did not come from a request); the subclass stores them.
 */
public abstract class AbstractAuditManager {
	private static Logger logger = Logger.getLogger(AbstractAuditManager.class);

	public static final String SYSTEM_USER = "system";
	private static final String PRINCIPAL_ATTRIBUTE = "neptune_sso_oauth2_principal";

	public void logAudit(final AbstractAuditor.AuditEntry entry, final HttpServletRequest request) {
		// A null entry, which AbstractAuditor returns for an update that changed nothing, is
		// neither logged nor saved.
		if (entry == null) {
			return;
		}
		String userName = SYSTEM_USER;
		String address = null;
		if (request != null) {
			address = request.getRemoteAddr();
			Object principal = request.getAttribute(PRINCIPAL_ATTRIBUTE);
			// getSession(false) never creates a session just to look for the principal.
			if (principal == null && request.getSession(false) != null) {
				principal = request.getSession(false).getAttribute(PRINCIPAL_ATTRIBUTE);
			}
			// A principal attribute of any other type is skipped, and the container's principal is
			// tried instead.
			if (principal instanceof NeptunePrincipal) {
				userName = ((NeptunePrincipal) principal).getUserName();
			} else if (request.getUserPrincipal() != null) {
				Principal p = request.getUserPrincipal();
				userName = p.getName();
			}
		}
		// Without a request, the line ends after the user, for example "audit CREATE type name by
		// system".
		logger.info("audit " + entry + " by " + userName + (address == null ? "" : " from " + address));
		saveAudit(entry, userName, address);
	}

	protected abstract void saveAudit(AbstractAuditor.AuditEntry entry, String userName, String address);
}
