package com.sysavio.watchpoint.pmm.title;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Offer membership changes here share one sequence: check that the offer is active, write the
 * association, log, then record the progress for the affected titles.
 */
public class TitleManager implements ITitleManager {

    private ITitlePersistenceService titlePersistenceService;
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleManager.class));

    @Override
    @Transactional
    public void saveProcessingStatus(final long titleId, final TitleProcessingStatus processingStatus
            , ITitleActionSource titleActionSource) throws TitleValidationException {
        final Title title = getForUpdate(titleId);
        title.setProcessingStatus(processingStatus);
        this.updateProcessingStatus(title);
    }
    
    @Override
    @Transactional
    public void updateDistributionDate(final Long id,final Date distributionDate) {
        // This is a bulk named-query update. Title entities already loaded in this session keep
        // their old distribution date.
        final Session session = HibernateContext.getContext().getCurrentSession();
        session.getNamedQuery("Title.updateDistDate")
               .setTimestamp("dist_date", distributionDate)
               .setLong("titleId", id)
               .executeUpdate();
    }
    @Override
    @Transactional
    public void updateDistributionStatus(final Long id,final String distributionStatus) {
        final Session session = HibernateContext.getContext().getCurrentSession();
        // The query name must match the named query exactly as it is registered.
        session.getNamedQuery("Title.udpateDistStatus")
               .setString("dist_status", distributionStatus)
               .setLong("titleId", id)
               .executeUpdate();
    }
    @Override
    @Transactional
    public void addTitleListToOffer(final List<Long> titleIdList, final Long offerTitleId, ITitleActionSource source) {
        // Validation runs before any association is written, so bad input throws with nothing
        // changed. The titles it returns are reused for the progress record.
        final List<Title> titleList = validateTitleAndOfferForAdd(titleIdList, offerTitleId);
        titlePersistenceService.addTitleAssociation(titleIdList, offerTitleId);
        logger.info("Add reference title: " + Arrays.toString(titleIdList.toArray()) + "to offer: " + offerTitleId);
        addRefTitleChangedProgress(titleList, offerTitleId, source, true);
    }

    @Override
    @Transactional
    public void addTitleToOffer(final Long titleId, final Long offerTitleId, ITitleActionSource source) {
        final List<Title> titleList = validateTitleAndOfferForAdd(Collections.singletonList(titleId), offerTitleId);
        titlePersistenceService.addTitleAssociation(titleId, offerTitleId);
        logger.info("Add reference title: " + titleId + "to offer: " + offerTitleId);
        addRefTitleChangedProgress(titleList, offerTitleId, source, true);
    }

    @Override
    @Transactional
    public void removeTitleListFromOffer(final List<Long> titleIdList, final Long offerTitleId, ITitleActionSource source) {
        // A null or empty ID list and a null offer ID are both rejected. An inactive offer is also
        // rejected, before any association is removed.
        if (titleIdList != null && !titleIdList.isEmpty() && offerTitleId != null) {
            if(!isActive(offerTitleId)) {
                throw new IllegalArgumentException("You cannot update offer title since it is not active");
            }
        } else {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        final List<Title> titleList = new ArrayList<Title>();
        for(Long titleId : titleIdList) {
            // Each title is loaded after its association is removed, and the loaded title is
            // collected for the progress record.
            titlePersistenceService.removeAllAssociatedOffer(titleId, offerTitleId);
            Title t = get(titleId);
            titleList.add(t);
        }
        logger.info("Remove reference title: " + Arrays.toString(titleIdList.toArray()) + "from offer: " + offerTitleId);
        // The false flag marks a removal. The add methods pass true.
        addRefTitleChangedProgress(titleList, offerTitleId, source, false);
    }

    @Override
    @Transactional
    public void removeTitleFromOffer(final Long titleId, final Long offerTitleId, ITitleActionSource source) {
        if (titleId != null && offerTitleId != null) {
            if(!isActive(offerTitleId)) {
                throw new IllegalArgumentException("You cannot update offer title since it is not active");
            }
        } else {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        titlePersistenceService.removeAllAssociatedOffer(titleId, offerTitleId);
        logger.info("Remove reference title: " + titleId + "from offer: " + offerTitleId);
        addRefTitleChangedProgress(Collections.singletonList(get(titleId)), offerTitleId, source, false);
    }

    @Override
    @Transactional
    public List<Long> getReferencedTitleIdsFromOffer(final PagingInfo pagingInfo, final Long offerTitleId) {
        // The null check comes first, so isActive is never called with a null ID.
        if (offerTitleId == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        if(!isActive(offerTitleId)) {
            throw new IllegalArgumentException("You cannot get referenced Title IDs from offer title since it is not active");
        }
        return getReferencedTitleIds(pagingInfo, offerTitleId);
    }
}
