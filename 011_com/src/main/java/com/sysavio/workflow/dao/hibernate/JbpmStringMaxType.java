package com.sysavio.workflow.dao.hibernate;

import java.util.Properties;

import org.hibernate.type.StringType;
import org.hibernate.usertype.ParameterizedType;

/**
 * jBPM's "string_max" type (descriptions of template elements) in the workflow server's
 * Hibernate 5 mapping of jBPM: a string column, whose length the property's mapping gives.
 */
public class JbpmStringMaxType extends StringType implements ParameterizedType
{
	private static final long serialVersionUID = 1L;

	public void setParameterValues( Properties parameters )
	{
		// the column length comes from the property's length attribute
	}
}
