/*
 * Persists asset lists through the current Hibernate session from HibernateContext. Deletion is
 * soft: the list is marked inactive and emptied of titles, then saved, so the row remains.
 * addTitles and removeTitles load the list by id, change its title membership and save it through
 * save. Failures in delete and save are rethrown as RuntimeException carrying the entity or id.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * This class handles persistence capabilities of the asset list entity.
 */
public class AssetListPersistenceService<E extends AssetList>
    implements IAssetListPersistenceService<E> {

    private Logger logger = Logger.getLogger(this.getClass());
    private String serviceName;

    public AssetListPersistenceService(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Loads then soft-deletes; any failure, including one already wrapped by delete(entity), is
     * wrapped again with the id.
     */
    @Transactional
    public void delete(Serializable id) {
        try {
            E entity = this.get(id);
            delete(entity);
        } catch (Exception e) {
            throw new RuntimeException("Failed to delete enity with id: " + id, e);
        }
    }

    @Override
    @Transactional
    public void delete(E entity) {
        try {
            Session session = getSession();
            // Marks the list inactive instead of removing the row, then drops its titles before
            // saving.
            entity.setIsActive(false);
            entity.removeTitles();
            session.saveOrUpdate(entity);

            logger.debug("Deleted entity " + entity);
        } catch (Exception e) {
            throw new RuntimeException("Failed to delete " + entity, e);
        }
    }

    @Override
    @Transactional
    public E get(Serializable id) {
        Session session = getSession();
        // Hibernate load may return a proxy without querying; a missing id then shows up as an
        // exception when the entity is first used, not here. The result is an unchecked cast to E.
        return (E) session.load(AssetList.class, id);
    }

    @Override
    @Transactional
    public E save(E entity) {
        try {
            Session session = getSession();
            session.saveOrUpdate(entity);

            logger.debug("Updated: " + entity);

            return entity;
        } catch (Exception e) {
            throw new RuntimeException("Failed to save " + entity, e);
        }
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void start() {
        // No action required 
    }

    @Override
    public void stop() {
        // No action required 
    };

    @Transactional
    public void addTitles(long assetListId, List<Long> titleIds) {
        // The long id is boxed to Long for get.
        E entity = this.get(assetListId);

        List<Title> titlesToAdd = new ArrayList<Title>();
        // Every id is resolved and checked before the entity is changed, so one inactive title
        // rejects the whole batch and nothing is added.
        for (long id : titleIds) {
            Title title = getTitleManager().get(Long.valueOf(id));
            if (!title.getIsActive()) {
                throw new RuntimeException("Cannot add inactive title[" + id + "] to the asset list[" + assetListId
                    + "].");
            }
            titlesToAdd.add(title);
        }
        entity.addTitles(titlesToAdd);

        save(entity);
    }

    @Transactional
    public void removeTitles(long assetListId, List<Long> titleIds) {
        E entity = this.get(assetListId);

        // Matches are gathered into a separate list rather than removed while iterating getTitles;
        // ids not on the list are ignored.
        List<Title> titlesToRemove = new ArrayList<Title>();
        for (Title t : entity.getTitles()) {
            if (titleIds.contains(t.getId())) {
                titlesToRemove.add(t);
            }
        }
        entity.removeTitles(titlesToRemove);

        save(entity);
    }

    private ITitleManager getTitleManager() {
        return ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }

    /**
     * Protected so a subclass can supply a different session.
     */
    protected Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
