/*
 * A stateless session bean that is reachable through local and remote interfaces. It loads the
 * metadata rows belonging to one category by binding the category id into a single JPQL query.
 * Runtime persistence errors are wrapped in CategoryManagerException.
 */
package com.ericsson.cms.categorymgmt.entitymanager;

import com.ericsson.cms.categorymgmt.entity.CatCategoryMetadata;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.service.ICategoryMetadataManager;
import com.ericsson.cms.categorymgmt.service.ICategoryMetadataManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryMetadataManagerRemote;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * Reads the metadata entries of a category, ordered by occurrence number.
 */
@Stateless
@Remote(ICategoryMetadataManagerRemote.class)
@Local(ICategoryMetadataManagerLocal.class)
public class CategoryMetadataManager implements ICategoryMetadataManager {
	@PersistenceContext(unitName = "CategoryManagerRealm")
	private EntityManager entityManager;
	
	@SuppressWarnings("unchecked")
    public List<CatCategoryMetadata> getCategoryMetadata(Long categoryId) throws CategoryManagerException {
        try {
        	// The empty list is replaced by the query result. A category with no metadata gets the
        	// empty list that getResultList returns, not null.
        	List<CatCategoryMetadata> result = new ArrayList<CatCategoryMetadata>();
            Query query = entityManager.createQuery("select m from CatCategoryMetadata m where m.catCategory.id = :categoryId order by occNum");
            // The id is bound as a named parameter, not concatenated into the query text.
            query.setParameter("categoryId", categoryId);
            result = query.getResultList();
            return result;
        } catch (RuntimeException re) {
            // Runtime JPA failures are rethrown as CategoryManagerException, with the original as
            // their cause.
            throw new CategoryManagerException(re);
        }
    }
}
