/*
 * Local EJB contract for reading entity mappings by id or name, as a full list, or filtered by a
 * table type string.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IEntityMappingManager {

	public EntityMapping getEntityMapping(long id);

	public List<EntityMapping> getEntityMappings();

	public List<EntityMapping> getEntityMappingsByTable(String typeTable);
	
	public EntityMapping getEntityMappingByName(String name);
}
