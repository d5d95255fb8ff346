/*
 * Reads and writes plugin property entities through a JPA entity manager whose persistence context
 * lasts one transaction, so returned entities are detached once the transactional call ends.
 * Property ids are built as "type_format_name" strings. The lookup by format keeps only the first
 * two id segments. The lookup by type and format splits each stored id on underscores and filters
 * in memory.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Persistence layer access Plugin properties
 */
public class PluginPropertyManager implements IPluginPropertyManager {
    
    private static Log logger = LogFactory.getLog(PluginPropertyManager.class);

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    @SuppressWarnings("unchecked")
    @Transactional
    public List<PluginPropertyEntity> getPluginProperties(String formatId) {
        logger.debug("getPluginProperties(String) - start");

        // formatId must hold at least one underscore, or parts[1] throws
        // ArrayIndexOutOfBoundsException; for "T_F_x" the key becomes "T_F" and any further
        // segments are dropped.
        String[] parts = formatId.split("_");
        String searchKey = String.format("%s_%s", parts[0], parts[1]);
        Query query = entityManager.createNamedQuery("PluginProperty.byepgFormat");
        query.setParameter("FORMAT", searchKey);
        List<PluginPropertyEntity> propList = query.getResultList();

        logger.debug("getPluginProperties(String) - end");
        return propList;
    }

    /**
     * Loads every stored plugin property through the named query, with no filtering or paging; the
     * type-and-format overload builds on this.
     */
    @SuppressWarnings("unchecked")
    @Transactional
    public List<PluginPropertyEntity> getAllPluginProperties() {
        logger.debug("getPluginProperties() - start");

        Query query = entityManager.createNamedQuery("PluginProperty.getAll");
        List<PluginPropertyEntity> returnList = query.getResultList();

        logger.debug("getPluginProperties() - end");
        return returnList;
    }

    /**
     * Return the Plugin properties of the given type and format
     * 
     * @param type
     * @param formatname
     * @return plugins list
     */
    @Transactional
    public List<PluginPropertyEntity> getAllPluginProperties(String type, String formatname) {
        logger.debug("getPluginProperties() - start");
        List<PluginPropertyEntity> returnList = new ArrayList<PluginPropertyEntity>();
        // The whole table is read and then filtered here, so cost grows with the total number of
        // properties, not with the number of matches.
        List<PluginPropertyEntity> allProps = getAllPluginProperties();

        for (PluginPropertyEntity ppe : allProps) {
            // Every stored id must contain an underscore, or parts[1] throws; for id "T_F_name"
            // the entry is kept only when type is "T" and formatname is "F".
            String[] parts = ppe.getId().split("_");
            // type and formatname must be non-null, since equals is called on them.
            if (type.equals(parts[0]) && formatname.equals(parts[1])) {
                returnList.add(ppe);
            }
        }
        logger.debug("getPluginProperties() - end");
        return returnList;
    }

    /**
     * Return the Plugin property specified by the format and name
     * 
     * @param type
     * @param formatName
     * @param propertyName
     * @return PluginPropertyEntity
     */
    @Transactional
    public PluginPropertyEntity getPluginProperty(String type, String formatName, String propertyName) {
        // Builds the same three-part id layout that the in-memory filter above splits, e.g. ("T",
        // "F", "name") gives "T_F_name".
        String id = String.format("%s_%s_%s", type, formatName, propertyName);
        return getPluginProperty(id);
    }

    /**
     * Return the Plugin property by ID
     * 
     * @param id
     * @return PluginPropertyEntity, or null if none exists
     */
    @Transactional
    public PluginPropertyEntity getPluginProperty(String id) {
        try {
            Query query = entityManager.createNamedQuery("PluginProperty.byId");
            query.setParameter("ID", id);

            // NoResultException is turned into null below; if more than one row matches,
            // NonUniqueResultException is not caught and reaches the caller.
            return (PluginPropertyEntity) query.getSingleResult();
        } catch (NoResultException nrEx) {
            return null;
        }
    }

    /**
     * @see IPluginPropertyManager#addPluginPropertyIfNotExists(Set)
     */
    @Override
    @Transactional
    public void addPluginPropertyIfNotExists(Set<PluginPropertyEntity> pluginProps) {
        for (PluginPropertyEntity ppe : pluginProps) {
            // merge inserts an entity whose id is not yet stored and copies the given state onto
            // one that already is, so existing rows take the values from the set.
            entityManager.merge(ppe);
        }
    }

    @Transactional
    public void createPluginPropertyEntity(PluginPropertyEntity pluginPropertyEntity) {
        // persist expects a new entity; unlike merge it does not copy state onto an existing row
        // with the same id.
        entityManager.persist(pluginPropertyEntity);
    }

    public void mergePluginPropertyEntity(PluginPropertyEntity pluginPropertyEntity) {
        entityManager.merge(pluginPropertyEntity);
    }

}
