/*
 * Reads entity mappings by id, by provider, by provider and JPA class name, or by provider and
 * name. It updates them as a batch and lists those a partner uses.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import java.util.List;

public interface IEntityMappingManager {
	EntityMapping getEntityMapping(Long id);

	List<EntityMapping> getEntityMappings(long prividerId);

	List<EntityMapping> getEntityMappingsByTable(long providerId, String jpaClassName);

	EntityMapping getEntityMappingByName(long providerId, String name);

	void update(List<EntityMapping> entities);

	List<EntityMapping> getUsedEntityMappingByPartner(Long providerId);
}
