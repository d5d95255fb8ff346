/*
 * Reads and writes EntityMapping rows for a partner through a transaction-scoped JPA
 * EntityManager, with every public method marked @Transactional. Most lookups use named queries
 * bound with the shared parameter-name constants. getUsedEntityMappingByPartner instead runs
 * native SQL fetched by key from the injected StringLoader, so that loader must be set before the
 * method is called. update persists or merges each mapping depending on whether it has an id yet.
 * Failures in update and in the native query are logged and rethrown, so the transaction still
 * sees the exception.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entitymanager.EPGScheduleManager;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.utility.misc.StringLoader;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.transaction.annotation.Transactional;

/**
 * EntityManager class to run entity database operation.
 */
public class EntityMappingManager implements IEntityMappingManager {

    /**
     * Parameter names bound into the named and native queries; they must match the placeholder
     * names used in those query definitions.
     */
    private static final String NAME = "NAME";
    private static final String TABLENAME = "TABLENAME";
    private static final String PARTNER_ID = "PARTNER_ID";

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /**
     * Entries from this class are logged under the EPGScheduleManager logger category.
     */
    private static final Logger logger = LoggerFactory.getLogger(EPGScheduleManager.class);

    /**
     * Supplies the native SQL text for getUsedEntityMappingByPartner and is set through
     * setStringLoader.
     */
    private StringLoader stringLoader;

    @Override
    @Transactional
    public List<EntityMapping> getEntityMappings(final long partnerId) {
        // Returns the partner's mappings as the named query defines them; a partner with none
        // yields an empty list, not null.
        final Query query = entityManager.createNamedQuery("EntityMapping.findAll");
        query.setParameter(PARTNER_ID, partnerId);
        return query.getResultList();
    }

    @Override
    @Transactional
    public List<EntityMapping> getEntityMappingsByTable(long partnerId, String tableName) {
        final Query query = entityManager.createNamedQuery("EntityMapping.byTable");
        query.setParameter(PARTNER_ID, partnerId);
        query.setParameter(TABLENAME, tableName);
        return query.getResultList();
    }

    @Override
    @Transactional
    public EntityMapping getEntityMappingByName(final long partnerId, final String name) {
        // Starts as null, so a lookup with no match returns null instead of throwing.
        EntityMapping entityMapping = null;
        try {
            final Query query = entityManager.createNamedQuery("EntityMapping.byName");
            query.setParameter(PARTNER_ID, partnerId);
            query.setParameter(NAME, name);
            // getSingleResult throws NoResultException when nothing matches, and the catch below
            // turns that into a null result. A NonUniqueResultException from several matches is
            // not caught and propagates.
            entityMapping = (EntityMapping) query.getSingleResult();
        } catch (NoResultException etEx) {
            logger.debug(etEx.getMessage(), etEx);
        }
        return entityMapping;
    }

    @Override
    @Transactional
    public EntityMapping getEntityMapping(final Long id) {
        // find returns null when no row has this id.
        final EntityMapping entityMapping = entityManager.find(EntityMapping.class, id);
        return entityMapping;
    }

    @Override
    @Transactional
    public void update(final List<EntityMapping> mappings) {
        try {
            for (final EntityMapping entityMapping : mappings) {
                // A null id marks a mapping that is not stored yet, so it is persisted and becomes
                // managed. A mapping with an id is merged instead, which copies its state onto a
                // managed instance and leaves the passed object detached. An empty list does
                // nothing.
                if (entityMapping.getId() == null) {
                    entityManager.persist(entityMapping);
                } else {
                    entityManager.merge(entityMapping);
                }
            }
        } catch (RuntimeException ex) {
            // Rethrowing the same exception after logging it means the caller sees the original
            // error, and the transaction treats the whole batch as failed, including mappings
            // handled earlier in the loop.
            logger.error("An error occurred while updating entity mappings", ex);
            throw ex;
        }
    }

    /**
     * Gets entity mappings for provided partnerId which are used by at least
     * one mapping rule.
     * 
     * @param partnerId
     *            a Partner ID we want to get used entity mappings for.
     * @return returns entity mappings for provided partnerId which are used by
     *         at least one mapping rule.
     */
    @Override
    @Transactional
    public List<EntityMapping> getUsedEntityMappingByPartner(final Long partnerId) {
        // The SQL text is looked up by key and is expected to use the PARTNER_ID parameter bound
        // below.
        final String sqlGetEntityMappingByPartner = stringLoader.getString("getEntityMappingByPartner");
        try {
            // Rows are mapped to EntityMapping entities, so the SQL has to select the columns that
            // entity maps.
            final Query query = entityManager.createNativeQuery(sqlGetEntityMappingByPartner, EntityMapping.class);
            query.setParameter(PARTNER_ID, partnerId);
            final List<EntityMapping> result = query.getResultList();
            return result;
        } catch (RuntimeException ex) {
            logger.error("An error occurred while retrieving entity mappings", ex);
            throw ex;
        }
    }

    /**
     * Sets StringLoader for this entity manager.
     * 
     * @param stringLoader
     *            instance of a StringLoader
     */
    @Required
    @Autowired
    public void setStringLoader(StringLoader stringLoader) {
        this.stringLoader = stringLoader;
    }
}
