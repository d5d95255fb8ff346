/*
 * Loads one provider's image references for a program through a named query. It returns an empty
 * list instead of null when the query result is null.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.ProgramImage;
import com.ericsson.cms.epgmgmt.service.IProgramImageManger;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;

public class ProgramImageManger implements IProgramImageManger {

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    @Override
    @Transactional
    public List<ProgramImage> getProgramImages(long providerId, String programId) {
        Query query;
        List<ProgramImage> returnList;

        query = this.entityManager.createNamedQuery("ProgramImange.byProviderAndProgramId");
        // Both parameter names must match those declared in the named query, or setParameter
        // throws IllegalArgumentException.
        query.setParameter("providerId", Long.valueOf(providerId));
        query.setParameter("programId", programId);

        returnList = (List<ProgramImage>) query.getResultList();

        return (returnList != null) ? returnList : new ArrayList<ProgramImage>();
    }
}
