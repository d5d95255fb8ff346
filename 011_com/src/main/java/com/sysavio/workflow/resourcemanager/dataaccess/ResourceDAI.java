package com.sysavio.workflow.resourcemanager.dataaccess;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.util.List;

/**
 * Data access for resources; runs in the caller's transaction.
 */
public interface ResourceDAI
{
	Resource create( Resource resource );

	/** @return the stored state of the resource */
	Resource update( Resource resource );

	/** @return the resource with this id, or null */
	Resource findByKey( long id );

	List<Resource> findByActive( boolean active );

	List<Resource> findBySearchCriteria( SearchCriteria searchCriteria );
}
