/*
 * Looks up PluginPropertyEntity rows for an EPG format through the PluginProperty.byFormatId named
 * query, as a local stateless session bean with a transaction-scoped persistence context.
 * getPluginProperties brackets the query with debug start and end messages, and it logs and
 * rethrows any RuntimeException.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(IPluginPropertyManager.class)
@Stateless
public class PluginPropertyManager implements IPluginPropertyManager {
	private static final Log logger = LogFactory
			.getLog(PluginPropertyManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	/**
	 * Returns every property whose FORMAT_ID equals formatId. An unknown id gives an empty list,
	 * not null and not an exception.
	 */
	public List<PluginPropertyEntity> getPluginProperties(long formatId)
			throws Exception {
		// The isDebugEnabled guard avoids the logging call entirely when debug output is off.
		if (logger.isDebugEnabled()) {
			logger.debug("getPluginProperties(long) - start");
		}

		List<PluginPropertyEntity> returnList = null;
		try {
			Query query = entityManager
					.createNamedQuery("PluginProperty.byFormatId");
			query.setParameter("FORMAT_ID", formatId);
			returnList = query.getResultList();
		} catch (RuntimeException ex) {
			logger.error("getPluginProperties(long)", ex);
			throw ex;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getPluginProperties(long) - end");
		}
		return returnList;
	}

	public void createOrUpdate(PluginPropertyEntity property) throws Exception {
	}
}
