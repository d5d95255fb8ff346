/*
 * Records activity-log entries as persisted EpgAlarmActivityLog entities. The shorter log passes
 * no source to the longer one, which replaces null or non-positive inputs, caps the description
 * and persists the entity inside a transaction.
 */
package com.ericsson.cms.epgmgmt.log;

import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;

import org.springframework.transaction.annotation.Transactional;

public class ActivityLogger implements IActivityLogger {
	private static final int MAXIMUM_DESCRIPTION_LENGTH = 2000;
	@PersistenceContext(unitName="epgmanagerjpaunit", type=PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;
	
	@Override
	@Transactional
	public void log(PluginLogSeverity severity, PluginLogComponent component,
			String description) {
		// The -1 and null mark the absence of a source; the full overload turns them into 0 and an
		// empty string.
		log(severity, component, description, -1, null);
	}

	@Override
	@Transactional
	public void log(PluginLogSeverity severity, PluginLogComponent component,
			String description, long sourceId, String sourceType) {
		//  prevent description/sourceId/sourceType to be null
		String msg = description == null ? "" : description;
		// Any id that is zero or negative is stored as 0, so the -1 from the shorter overload
		// becomes 0.
		long newSourceId = sourceId > 0 ? sourceId : 0;
		String newSourceType = sourceType == null ? "" : sourceType;
		
		//  Truncate the description to the maximum allowed length.
		if (description != null && description.length() > MAXIMUM_DESCRIPTION_LENGTH) {
			// A 2500-character description keeps only its first 2000 characters.
			msg = description.substring(0, MAXIMUM_DESCRIPTION_LENGTH);
		}
		
		EpgAlarmActivityLog activity = new EpgAlarmActivityLog();
		activity.setSeverity(severity);
		activity.setComponent(component);
		activity.setDescription(msg);
		activity.setSourceId(newSourceId);
		activity.setSourceType(newSourceType);
		
		entityManager.persist(activity);
	}
}
