/*
 * Gives JPA entity listeners a shared way to reach the CamelManager bean through JNDI so they can
 * change Camel routes when entities change.
 */
package com.ericsson.cms.epgmgmt.entitymanager.listener;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.service.ICamelManager;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract class from which all entity listeners should extend.
 * 
 * @param <B>
 */
public abstract class EntityListener<B extends BaseEntity> {

	private static final Log logger = LogFactory.getLog(EntityListener.class);

	protected ICamelManager getCamelManager() {
		try {
			// A new InitialContext and lookup is made on each call; a NamingException is logged
			// and turned into an unchecked RuntimeException.
			Context context = new InitialContext();
			return (ICamelManager) context.lookup("cms/CamelManager/local");
		} catch (NamingException e) {

			logger.error(" Failed to lookup CamelManager " + e.getMessage());
			throw new RuntimeException(" Failed to lookup CamelManager ");
		}

	}

}
