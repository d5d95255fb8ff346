/*
 * Reads station image data for a provider in two forms. File records come through a named query.
 * Station image reference rows come through an inline typed JPQL query on the composite id. Both
 * run in a transaction and take the provider id boxed as a Long.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.entity.StationImage;
import com.ericsson.cms.epgmgmt.service.IStationImageManger;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;

public class StationImageManger implements IStationImageManger {
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    @Override
    @Transactional
    public List<ImageFiles> getStationImageFiles(long providerId, String stationId) {
        Query query;
        List<ImageFiles> returnList;

        query = this.entityManager.createNamedQuery("ImageFiles.byProviderAndStationId");
        query.setParameter("providerId", Long.valueOf(providerId));
        query.setParameter("stationId", stationId);

        returnList = (List<ImageFiles>) query.getResultList();

        // A null result list becomes an empty one, so callers always get a list back.
        return (returnList != null) ? returnList : new ArrayList<ImageFiles>();
    }

    /** The station's image references (station image rows) of the provider. */
    @Override
    @Transactional
    public List<StationImage> getStationImages(long providerId, String stationId) {
        // The typed query needs no cast; both parameters are bound by name against the providerId
        // and stationId fields of the embedded id.
        return entityManager
                .createQuery("SELECT s FROM StationImage s WHERE s.id.providerId = :providerId AND s.id.stationId = :stationId",
                        StationImage.class)
                .setParameter("providerId", Long.valueOf(providerId)).setParameter("stationId", stationId).getResultList();
    }
}
