/*
 * Adapts FieldReflectionAuditor to ADUser, reporting entries under the type LDAPUser and naming
 * each by its user name, with no extra changes added in auditAdditionalField.
 */
package com.ericsson.neptune.usermgmt.ad;

import com.ericsson.neptune.usermgmt.ad.model.ADUser;
import com.ericsson.neptune.usermgmt.audit.FieldReflectionAuditor;

import java.util.Map;

/**
 * AuditTrail field reflection auditing
 * 
 */
public class AdUserAuditor extends FieldReflectionAuditor<ADUser>
{
	
	public static final String ENTITY_TYPE = "LDAPUser";
	
	@Override
	protected void auditAdditionalField(ADUser oldEntity, ADUser newEntity, Map<String, Object> changes)
	{
	}

	@Override
	protected String getEntityType()
	{
		return ENTITY_TYPE;
	}

	@Override
	protected String getEntityName(ADUser entity)
	{
		// A null entity throws NullPointerException.
		return entity.getUserName();
	}

}
