/*
 * Stateless local session bean with read-only access to EntityMapping records through a
 * transaction-scoped JPA persistence context. Three lookups run named queries (all rows, by table,
 * by name) and one finds by primary key. Each logs any RuntimeException and rethrows it unchanged,
 * so callers see the persistence provider's own exception.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(IEntityMappingManager.class)
@Stateless
public class EntityMappingManager implements IEntityMappingManager {

	private static final Log logger = LogFactory.getLog(EntityMappingManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	/**
	 * The named query EntityMapping.findAll runs without parameters; getResultList gives an empty
	 * list, not null, when there are no rows.
	 */
	public List<EntityMapping> getEntityMappings() {
		List<EntityMapping> entityMappingsList = null;

		try {
			Query query = entityManager.createNamedQuery("EntityMapping.findAll");
			entityMappingsList = query.getResultList();
		} catch (RuntimeException rtEx) {
			logger.error(rtEx);
			throw rtEx;
		}

		return entityMappingsList;
	}

	/**
	 * tableName is bound to the TABLENAME parameter of EntityMapping.byTable; no match gives an
	 * empty list.
	 */
	public List<EntityMapping> getEntityMappingsByTable(String tableName) {

		List<EntityMapping> entityMappingsList = null;
		
		try {
			Query query = entityManager.createNamedQuery("EntityMapping.byTable");
			query.setParameter("TABLENAME", tableName);
			entityMappingsList = query.getResultList();
		} catch (RuntimeException rtEx) {
			logger.error(rtEx);
			throw rtEx;
		}

		return entityMappingsList;
	}

	/**
	 * getSingleResult throws NoResultException when no mapping has the name; that case is caught
	 * before the general handler and becomes a null return without logging. Several matches raise
	 * NonUniqueResultException, which is logged and rethrown.
	 */
	public EntityMapping getEntityMappingByName(String name) {
		EntityMapping entityMapping = null;
		try {
			Query query = entityManager.createNamedQuery("EntityMapping.byName");
			query.setParameter("NAME", name);
			entityMapping = (EntityMapping) query.getSingleResult();
		} catch (NoResultException etEx) {
			return entityMapping;
		} catch (RuntimeException rtEx) {
			logger.error(rtEx);
			throw rtEx;
		}
		return entityMapping;
	}

	/**
	 * EntityManager.find returns null for an unknown id, so null here means no such mapping.
	 */
	public EntityMapping getEntityMapping(long id) {
		EntityMapping entityMapping = null;

		try {
			entityMapping = entityManager.find(EntityMapping.class, id);
		} catch (RuntimeException rtEx) {
			logger.error(rtEx);
			throw rtEx;
		}

		return entityMapping;
	}

}
