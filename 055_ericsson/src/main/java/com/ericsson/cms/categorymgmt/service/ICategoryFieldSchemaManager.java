/*
 * Declares one lookup that returns category field schema entries as a list and reports failures as
 * CategoryManagerException.
 */
package com.ericsson.cms.categorymgmt.service;

import com.ericsson.cms.categorymgmt.entity.CatFieldSchema;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;

import java.util.List;

public interface ICategoryFieldSchemaManager {

	public List<CatFieldSchema> getCategoryFieldSchema()
			throws CategoryManagerException;

}
