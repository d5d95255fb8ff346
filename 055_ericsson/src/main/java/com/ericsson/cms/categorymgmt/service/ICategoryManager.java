package com.ericsson.cms.categorymgmt.service;

import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.exception.AssociateFailedCategoryException;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.exception.InvalidPathCategoryException;
import com.ericsson.cms.categorymgmt.exception.ValidationFailedCategoryException;

import java.util.Hashtable;
import java.util.List;

/**
 * Category service contract; every method reports failures as CategoryManagerException or one of
 * its subclasses, so callers may catch that one type.
 */
public interface ICategoryManager {
	/**
	 * Associates a package with a category.
	 */
	public abstract void associateCategoryPackage(long categoryId,
			String packageId, boolean categoryApplyToSubcategories, boolean deactivateHeiress)
					throws AssociateFailedCategoryException, CategoryManagerException;

	/**
	 * Checks for association of the category.
	 */
	public boolean isCategoryAssociated(long categoryId) throws CategoryManagerException;

	/**
	 * Disassociates a package from a category.
	 */
	public abstract void disassociateCategoryPackage(long categoryId)
			throws CategoryManagerException;

	/**
	 * Creates a category.
	 * 
	 * @param categoryFullPath category full path
	 * @throws InvalidPathCategoryException 
	 * @throws DuplicateCategoryException 
	 */
	public abstract void createCategory(String categoryFullPath)
			throws DuplicateCategoryException, InvalidPathCategoryException, CategoryManagerException;
	
	/**
	 * Gets all CatCategories.
	 * 
	 * @throws CategoryManagerException
	 */
	public abstract List<CatCategory> getCategories()
		throws CategoryManagerException;

	/**
	 * getCategory retrieves a category by category name.
	 * 
	 * @param categoryName category name
	 * @return A Category object.
	 */
	public abstract CatCategory getCategory(String categoryName)
			throws CategoryManagerException;

	/**
	 * Checks if a category exists or not.
	 * 
	 * @throws ValidationFailedCategoryException
	 */
	public abstract boolean isCategoryExists(String categoryFullPath)
			throws ValidationFailedCategoryException, CategoryManagerException;
	
	/**
	 * listCategories returns the Categories.
	 * 
	 * @throws CategoryManagerException
	 *             if failed to load category
	 */

	public abstract List<CatCategory> listCategories()
			throws CategoryManagerException;

	/**
	 * Returns a category object on the base of category ID.
	 * 
	 * @param categoryId
	 * @return Category
	 */
	public CatCategory getCategory(Long categoryId)
			throws CategoryManagerException;

	/**
	 * Returns the category tree.
	 * 
	 * @return list of categories
	 */
	public List<CatCategory> getCategoryTree()
			throws CategoryManagerException;

	/**
	 * Returns the categories keyed by id.
	 * 
	 * @return Hashtable
	 */

	public Hashtable<Long, CatCategory> getCategoryHash()
			throws CategoryManagerException;

	/**
	 * Returns the root category for a tree.
	 * 
	 * @return Category
	 */
	public CatCategory getRootCategory() throws CategoryManagerException;

	/**
	 * Removes a category.
	 * 
	 * @param categoryFullPath
	 *            category full path
	 */
	public abstract void remove(String categoryFullPath)
			throws CategoryManagerException;

	/**
	 * This method removes category by id alone.
	 * 
	 * @param categoryId
	 * @throws CategoryManagerException
	 */
	public void remove(long categoryId)
			throws CategoryManagerException;

	/**
	 * Validates the category.
	 * 
	 * @param category
	 *            to be validated
	 * @throws CategoryManagerException
	 */

	public abstract void validate(CatCategory category)
			throws CategoryManagerException;

	/**
	 * Get default Category (Root)
	 * 
	 * @return Category
	 * @throws CategoryManagerException
	 */

	public abstract CatCategory getDefaultCategory()
			throws CategoryManagerException;

	/**
	 * Updates a category.
	 * 
	 * @param category
	 * @throws com.ericsson.cms.categorymgmt.exception.CategoryManagerException
	 */

	public abstract void updateCategory(CatCategory category)
			throws CategoryManagerException;

	/**
	 * Creates a CatCategory.
	 * 
	 * @param categoryFullPath
	 *            category full path
	 * @param createParents
	 *            boolean flag
	 * @throws InvalidPathCategoryException 
	 * @throws DuplicateCategoryException 
	 * @throws com.ericsson.cms.categorymgmt.exception.CategoryManagerException
	 */

	public abstract void createCategory(String categoryFullPath,
			boolean createParents) throws DuplicateCategoryException, InvalidPathCategoryException, CategoryManagerException;

	/**
	 * Creates a CatCategory.
	 * 
	 * @param category
	 * @throws com.ericsson.cms.categorymgmt.exception.CategoryManagerException
	 */

	public abstract void createCategory(CatCategory category)
			throws CategoryManagerException;
	
	/**
	 * Returns category paths as plain strings, in the same full-path form that createCategory and
	 * remove take.
	 */
	public List<String> getCategoryPathList() throws CategoryManagerException;

}
