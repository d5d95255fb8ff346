/*
 * Read-only lookups of entity mappings through a transaction-scoped JPA EntityManager, each method
 * running in a Spring transaction. Lists come from the named queries findAll and byTable, a single
 * mapping from the byName query or from find by primary key, and the single-item lookups return
 * null when nothing matches.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;

/**
 * The Class EntityMappingManager.
 *
 */
public class EntityMappingManager implements IEntityMappingManager {
	
	/** entityManager used to persist data in the database*/
	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;
	
	/**
	 * No-argument constructor; the EntityManager is injected into the field after construction, so
	 * no method can be called before injection.
	 */
	public EntityMappingManager() {
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IEntityMappingManager#getEntityMappings()
	 */
	@Override
	@Transactional	
	public List<EntityMapping> getEntityMappings() {
		List<EntityMapping> entityMappingsList = null;
		Query query = this.entityManager.createNamedQuery("EntityMapping.findAll");
		// getResultList yields an empty list, not null, when no mapping exists.
		entityMappingsList = query.getResultList();
		return entityMappingsList;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IEntityMappingManager#getEntityMappingsByTable(java.lang.String)
	 */
	@Override
	@Transactional	
	public List<EntityMapping> getEntityMappingsByTable(String tableName) {
		List<EntityMapping> entityMappingsList = null;
		Query query = this.entityManager.createNamedQuery("EntityMapping.byTable");
		// The parameter name must match the one declared in the named query EntityMapping.byTable.
		query.setParameter("TABLENAME", tableName);
		entityMappingsList = query.getResultList();
		return entityMappingsList;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IEntityMappingManager#getEntityMappingByName(java.lang.String)
	 */
	@Override
	@Transactional	
	public EntityMapping getEntityMappingByName(String name) {
		EntityMapping entityMapping = null;
		try {
			Query query = this.entityManager.createNamedQuery("EntityMapping.byName");
			query.setParameter("NAME", name);
			// No row throws NoResultException, caught below so the method returns null; more than
			// one row throws NonUniqueResultException, which is not caught here.
			entityMapping = (EntityMapping)query.getSingleResult();
		} catch (NoResultException etEx) {
			//NOP.
		}
		return entityMapping;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IEntityMappingManager#getEntityMapping(long)
	 */
	@Override
	@Transactional
	public EntityMapping getEntityMapping(long id) {
		EntityMapping entityMapping;
		// find returns null when no mapping has this id.
		entityMapping = (EntityMapping)entityManager.find(EntityMapping.class,id);
		return entityMapping;
	}

}
