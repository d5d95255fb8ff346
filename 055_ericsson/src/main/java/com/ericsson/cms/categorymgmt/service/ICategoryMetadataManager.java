/*
 * Declares a lookup of category metadata entries for one field schema, chosen by that schema's id.
 */
package com.ericsson.cms.categorymgmt.service;

import com.ericsson.cms.categorymgmt.entity.CatCategoryMetadata;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;

import java.util.List;

public interface ICategoryMetadataManager {

	/**
	 * The id is a boxed Long, and lookup failures surface as CategoryManagerException.
	 */
	public List<CatCategoryMetadata> getCategoryMetadata(Long fieldSchemaId)
			throws CategoryManagerException;
}
