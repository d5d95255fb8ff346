/*
 * A stateless session bean that is reachable through local and remote interfaces. It runs a single
 * JPQL query over CatFieldSchema using the container-injected entity manager, and wraps any
 * runtime persistence error in CategoryManagerException.
 */
package com.ericsson.cms.categorymgmt.entitymanager;

import com.ericsson.cms.categorymgmt.entity.CatFieldSchema;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.service.ICategoryFieldSchemaManager;
import com.ericsson.cms.categorymgmt.service.ICategoryFieldSchemaManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryFieldSchemaManagerRemote;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * Reads the top-level category field schema entries, ordered by display order.
 */
@Stateless
@Remote(ICategoryFieldSchemaManagerRemote.class)
@Local(ICategoryFieldSchemaManagerLocal.class)
public class CategoryFieldSchemaManager implements ICategoryFieldSchemaManager {
    /**
     * The container injects the entity manager bound to the CategoryManagerRealm persistence unit.
     */
    @PersistenceContext(unitName = "CategoryManagerRealm")
    private EntityManager entityManager;

    @SuppressWarnings("unchecked")
    public List<CatFieldSchema> getCategoryFieldSchema() throws CategoryManagerException {
        try {
            // The entry with id 0 is excluded itself, and only entries whose parent has id 0 are
            // returned. Because the path c.parent.id navigates an inner join, rows with no parent
            // are left out as well.
            Query query = entityManager.createQuery(
                    "select c from CatFieldSchema c where c.id != 0 and c.parent.id = 0 order by c.displayOrder");
            List<CatFieldSchema> results = query.getResultList();

            return (results);
        } catch (RuntimeException re) {
            // Runtime JPA failures reach callers as the checked CategoryManagerException, with the
            // original as its cause.
            throw new CategoryManagerException(re);
        }
    }
}
