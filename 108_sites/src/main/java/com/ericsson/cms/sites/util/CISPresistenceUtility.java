package com.ericsson.cms.sites.util;

import com.ericsson.cms.sites.core.CISPersistenceException;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.CISNotificationType;

import java.io.UnsupportedEncodingException;

public class CISPresistenceUtility {

	/**
	 * Verifies whether the mandatory fields in the CISNotificationData are null or not before attempting to persist to database
	 * 
	 * @param CISNotificationData data
	 * @throws CISPersistenceException 
	 * @throws UnsupportedEncodingException 
	 */
	public static void verify(CISNotificationData data) throws CISPersistenceException, UnsupportedEncodingException   {
		// The null checks come before the isEmpty and size calls on the same fields, so evaluation
		// short-circuits before any dereference of a null value.
		if (data == null || data.getSiteId() == null || data.getCmsIdentity() == null || data.getCmsSystemId() == null ||
				data.getMessageId() == null || data.getCmsIdentity().isEmpty() || data.getCmsSystemId().isEmpty() ||
				data.getMessageId().isEmpty() || data.getNotificationType() == null || data.getCallOutURLs() == null ||
				data.getCallOutURLs().size() == 0) {
			// String.valueOf keeps the message buildable when data itself is null.
			throw new CISPersistenceException("One or more of the mandatory CISNotificationData fields are null or empty :" +String.valueOf(data));
		}
	}

	/** Verifies if the HQL query parameters are straight or not.
	 * @param identity
	 * @param messageId
	 * @param notificationType
	 * @throws CISPersistenceException 
	 */
	public static void verifyHQLRequest(Integer siteId, String identity, String messageId, CISNotificationType notificationType) throws CISPersistenceException {
		// Atleast one of the four should be provided
		if ((siteId == null) && (identity == null || identity.isEmpty()) && (messageId == null || messageId.isEmpty()) && notificationType == null)
			throw new CISPersistenceException("All the mandatory HQL query fields are null or empty");
		// Passing this check guarantees getHQLQuery produces at least one condition after "where".
		return;
	}

	/** Returns the hql query string required
	 *  The query params are of the order 1. siteId 2. Identity 3. messageId 4. Notification Type
	 * @param identity
	 * @param messageId
	 * @param notificationType
	 * @param delete
	 */
	public static String getHQLQuery(Integer siteId, String identity, String messageId, CISNotificationType notificationType, boolean delete) {
		
		// Build the query dynamically based on the non-null (and necessary non-empty attributes)
		String query="from CISNotificationData where ";

		// Delete queries use the same where clause but are never ordered.
		if (delete)
			query="delete "+query;

		// These flags decide whether " and" is needed before the next condition, so the first
		// added condition has no leading connector.
		boolean isSitedIdAdded=false, isIdentityAdded =false, isMessageIdAdded=false;

		if (siteId != null) {
			query=query+" siteid = :siteid";
			isSitedIdAdded=true;
		}
		if (identity!= null && !identity.isEmpty()) {
			query=query+(isSitedIdAdded ?" and":"")+" identity = :identity";
			isIdentityAdded=true;
		}
		if (messageId!= null && !messageId.isEmpty()) {
			// For example, only messageId and notificationType set gives "... where  messageId =
			// :messageId and notificationType = :notificationType".
			query=query+(isIdentityAdded==false && isSitedIdAdded==false ? "":" and")+" messageId = :messageId";
			isMessageIdAdded=true;
		}
		if (notificationType!= null) {
			query=query+(isMessageIdAdded==false && isIdentityAdded==false && isSitedIdAdded==false ? "":" and")+" notificationType = :notificationType";
		}
		
		// Read queries are returned oldest first by id.
		if (!delete)
			query=query+" order by id asc";
		return query;
	}

}
