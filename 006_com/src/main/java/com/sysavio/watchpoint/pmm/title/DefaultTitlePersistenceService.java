/*
 * Stores titles through the current Hibernate session and keeps each title's metadata asset in
 * step through an asset data-model handler. Writes save the asset first, as a draft when the title
 * status is DRAFT. They then copy the returned asset id and version onto the title and finally
 * saveOrUpdate the title row. Reads load the title row and replace its asset with one fetched from
 * the handler, or with a given or last committed revision. Deletion marks the title deleted rather
 * than removing the row, named and native queries answer id lookups, and map-mode TitleAssociation
 * rows link offers to titles. Metadata-layer failures are rethrown as TitlePersistenceException
 * carrying a TPS code and a parameter list.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

/**
 * Default title persistence service implementation.
 *
 */
public class DefaultTitlePersistenceService implements ITitlePersistenceService {
       
    /**
     * Every asset read and write goes through this handler, set once by the constructor.
     */
    private final ITTVDataModelHandler assetDataModelHandler;
    
    
    public DefaultTitlePersistenceService(ITTVDataModelHandler dataModelHandler) {
        assetDataModelHandler = dataModelHandler;
    }
    
    /**
     * Saves the asset before the title row, so the row's document id and status map hold the id
     * and version the handler returned; a MetadataException is rethrown before saveOrUpdate, so no
     * title row is written on failure.
     */
    @Override
    @Transactional
    public void save(Title t) {
        try {
            boolean draft = TitleStatus.DRAFT.equals(t.getStatus());
            Asset asset = getTTVDataModelHandler().saveAsset(t.getAsset(), draft);
            t.setAsset(asset);            
            // the title row keeps its metadata document: the root asset's (MDMDOCID)
            t.setDocumentId(asset.getId());
            // The status map is keyed by asset version, so each save records the status the title
            // had when that version was written.
            t.getAssetStatusMap().put(asset.getVersion(), t.getStatus());
        } catch (MetadataException e) {
            String msg = "Failed to save title, error: " + e.getMessage();
            String errorCode = "TPS-001";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
            // TPS-001 carries one parameter, the cause's localized message.
            error.getParameters().add(e.getLocalizedMessage());
            throw error;
        }
        getCurrentSession().saveOrUpdate(t);
    }
    
    /**
     * True also saves the asset as a new revision through save(Title); false persists only the
     * title row.
     */
    @Override
    @Transactional
    public void save(Title t, boolean createAssetRevision) {
        // True (the title's metadata changed) also saves the asset, as a new revision, through
        // save(Title); false persists only the title row.
        if (!createAssetRevision) {            
            getCurrentSession().saveOrUpdate(t);
        } else {
            save(t);            
        }
    }
    
    /**
     * Rolls the asset back to the given revision through the spec handler, then reads the asset
     * again from the data-model handler. A draft title has that asset saved again as a draft;
     * other titles keep the asset as read. Either way the new version is mapped to the title
     * status before the title row is saved. Metadata and translation failures share code TPS-004,
     * while search and invalid-revision failures get TPS-006 and TPS-005.
     */
    @Override
    @Transactional
    public void rollback(Title title, String revision) {
        try {
            boolean draft = TitleStatus.DRAFT.equals(title.getStatus());
            TTVId ttvId = title.getAsset().getTTVId();
            ISpecHandler ttvHandler = getTTVSpecHandler();
            ttvHandler.rollBackToRevision(ttvId, revision);
            Asset rolledbackAsset = getTTVDataModelHandler().getAsset(ttvId);
            if (draft) {
                rolledbackAsset = getTTVDataModelHandler().saveAsset(rolledbackAsset, draft);
            }
            title.setAsset(rolledbackAsset);
            title.getAssetStatusMap().put(title.getAsset().getVersion(), title.getStatus());
        } catch(SearchException e) {
            String errorCode = "TPS-006";
            String msg = "Failed to find title[" + title.getId() + "] with revision: " + revision 
                    + " for roll back, error: " + e.getLocalizedMessage();
            throw buildRollbackError(title, revision, errorCode, msg, e);
        } catch (InvalidRevisionException e) {
            String errorCode = "TPS-005";
            String msg = "Failed to roll back title[" + title.getId() + "] to revision: " + revision
                    + ", error: " + e.getLocalizedMessage();
            throw buildRollbackError(title, revision, errorCode, msg, e);
        } catch (MetadataException e) {
            String errorCode = "TPS-004";
            String msg = "Failed to roll back title[" + title.getId() +
                    "] to revision: " + revision + ", error: " + e.getLocalizedMessage();
            throw buildRollbackError(title, revision, errorCode, msg, e);
        } catch (TranslationException e) {
            String errorCode = "TPS-004";
            String msg = "Failed to roll back title[" + title.getId() +
                    "] to revision: " + revision + ", error: " + e.getLocalizedMessage();
            throw buildRollbackError(title, revision, errorCode, msg, e);
        }
        getCurrentSession().saveOrUpdate(title);
    }
    
    /**
     * Parameters are added in a fixed order: title id, revision, then the cause's localized
     * message.
     */
    private TitlePersistenceException buildRollbackError(Title title, String version, String errorCode, String msg, Throwable e) {
        TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
        error.getParameters().add(Long.toString(title.getId()));
        error.getParameters().add(version);
        error.getParameters().add(e.getLocalizedMessage());
        return error;
    }
    
    /**
     * Loads the title, then swaps its asset for the one getDeletedAsset(ttvId, true) returns; a
     * SearchException becomes TPS-003.
     */
    @Override
    @Transactional
    public Title get(Serializable id) {
        Title title = loadTitle(id);
        
        // Session.load returns a proxy, so a missing row surfaces when getAsset is first called
        // here, outside loadTitle's TPS-007 handling.
        TTVId ttvId = title.getAsset().getTTVId();
        try {
            Asset latestVersionAsset = getTTVDataModelHandler().getDeletedAsset(ttvId, true);
            title.setAsset(latestVersionAsset);
            return title;
        } catch (SearchException se) {
            String msg = "Failed to get title[" + id + "], error: " + se.getMessage();
            String errorCode = "TPS-003";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, se);
            error.getParameters().add(String.valueOf(id));
            // A null TTV id is reported as the text "null" rather than failing while building the
            // error.
            error.getParameters().add((ttvId != null) ? String.valueOf(ttvId.getId()) : "null");
            error.getParameters().add(se.getLocalizedMessage());
            throw error;
        }
    }
    
    /**
     * With ignoreDraft the highest committed revision is returned: revisions 1 and 2 committed
     * with 3 as draft give the title with revision "2". A result of 0 means no committed revision
     * exists and raises TPS-008 with no cause.
     */
    @Override
    @Transactional
    public Title get(Serializable id, boolean ignoreDraft) {
        if (!ignoreDraft) {
            return get(id);
        }

        Title title = loadTitle(id);

        int revision = getLastNonDraftRevision(id);
        if (revision > 0) {
            title = get(id, String.valueOf(revision));
            return title;
        }
        
        String msg = "Failed to get title[" + id + "], error: No revision found with commit/ready status";
        String errorCode = "TPS-008";
        TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, null);
        error.getParameters().add(String.valueOf(id));
        throw error;
    }

    /**
     * Plain lookup by asset id, with no title row involved; a SearchException becomes TPS-002.
     */
    @Override
    public Asset getAsset(Long assetId) {
        Asset asset = null;

        try {
            asset = getTTVDataModelHandler().getAsset(assetId);
            return asset;
        } catch (SearchException se) {
            String msg = "Failed to get asset[" + assetId + "], error: " + se.getMessage();
            String errorCode = "TPS-002";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, se);
            error.getParameters().add(se.getLocalizedMessage());
            throw error;
        }
    }

    /**
     * Returns a new Title built from the loaded one, so only the copy receives the requested asset
     * version and the session's title keeps its current asset.
     */
    @Override
    @Transactional
    public Title get(Serializable id, String version) {
        Title title = loadTitle(id);
        
        Title copy = new Title(title);
        
        TTVId ttvId = title.getAsset().getTTVId();
        try {
            Asset olderVersionAsset = getTTVDataModelHandler().getAsset(ttvId, version);
            copy.setAsset(olderVersionAsset);
            return copy;
        } catch (SearchException se) {
            String msg = "Failed to get title[" + id + ", version: " + version + "], error: " + se.getMessage();
            String errorCode = "TPS-002";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, se);
            error.getParameters().add(se.getLocalizedMessage());
            throw error;
        }
    }
    
    @Override
    @Transactional
    @Deprecated 
    public Title getWithHistory(Serializable id) {
        return get(id);
    }

    /**
     * Any RuntimeException from Session.load is wrapped as TPS-007 with the id and message as
     * parameters.
     */
    private Title loadTitle(Serializable id) {
        Title title = null;
        try {
            title = getCurrentSession().load(Title.class, id);
            return title;
        } catch (RuntimeException e) {
            String msg = "Failed to load title[" + id + "], error: " + e.getMessage();
            String errorCode = "TPS-007";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
            error.getParameters().add(String.valueOf(id));
            error.getParameters().add(e.getLocalizedMessage());
            throw error;
        }
    }

    /**
     * Loads with LockMode.UPGRADE, then refresh re-reads the row, replacing any state already held
     * in the session, before the asset is swapped in as in get(id).
     */
    @Override
    @Transactional
    public Title getTitleForUpdate(Serializable id) {
        Title t = getCurrentSession().load(Title.class, id, LockMode.UPGRADE);
        getCurrentSession().refresh(t);
        
        TTVId ttvId = t.getAsset().getTTVId();
        try {
            Asset latestVersionAsset = getTTVDataModelHandler().getDeletedAsset(ttvId, true);
            t.setAsset(latestVersionAsset);
            return t;
        } catch (SearchException se) {
            String msg = "Failed to get title[" + id + "], error: " + se.getMessage();
            String errorCode = "TPS-003";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, se);
            error.getParameters().add(String.valueOf(id));
            error.getParameters().add((ttvId != null) ? String.valueOf(ttvId.getId()) : "null");
            error.getParameters().add(se.getLocalizedMessage());
            throw error;
        }
    }

    /**
     * Returns false when no row exists. The asset is deleted first, and a SearchException leaves
     * the title untouched. After that the title is only marked DELETED and inactive, removed from
     * every list that holds it, and its progress items are deactivated. getTitleHistory and
     * getTotalItemsCount filter on isActive, so they stop showing those items.
     */
    @Override
    @Transactional
    public synchronized boolean delete(Serializable id) {
        Session session = getCurrentSession();
        
        Title title = session.get(Title.class, id);
        
        if (title == null) {
            return false;
        }

        try {
            getTTVDataModelHandler().delete(title.getAsset());
        } catch (SearchException e) {
            String msg = "Failed to delete title[" + id + "], error: " + e.getMessage();
            String errorCode = "TPS-002";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
            error.getParameters().add(e.getLocalizedMessage());
            throw error;
        }
        
        title.setStatus(TitleStatus.DELETED);
        title.setLastModifiedTime(new Date());
        title.setIsActive(false);
        
        Collection<IAssetList> lists = title.getTitlelists();
        
        for (IAssetList list : lists) {
            
            // The title's lists are typed as IAssetList, so each is loaded as an AssetList entity
            // by id before removeTitle is called on it and it is saved.
            AssetList clone = session.load(AssetList.class, list.getId());
            
            clone.removeTitle(title);
            
            session.saveOrUpdate(clone);
        }
        
        for (ProgressItem item : title.getProgressItems()) {
            item.setIsActive(false);
        }
        
        session.saveOrUpdate(title);
        
        return true;
    }
    
    /**
     * Active titles go through save(Title), which writes the asset again; inactive ones only
     * update the title row.
     */
    @Override
    @Transactional
    public Title retire(Title title) {
        if(title.getIsActive()) {
            save(title);         
        } else {
            getCurrentSession().saveOrUpdate(title);
        }
        return title;
    }
    
    /**
     * Return true if the Non Deleted Title exists with the provided parameters
     */
    @Override
    @Transactional
    public boolean isActiveTitle(Serializable id) {
        
        // The named query yields the title's state; no row (null) or DELETED both give false.
        Query query = getCurrentSession().getNamedQuery("Title.GetAssetState");
        query.setParameter("titleID", id);
        Object result = query.uniqueResult();
        
        if (result != null && !TitleStatus.DELETED.equals(result)) {
            return true;
        }
        return false;
    }
    
    /**
     * Return true if a title exists with the provided title id
     */
    @Override
    @Transactional
    public boolean isExistingTitle(Serializable id) {
        
        // A null id returns false without querying; otherwise any nonzero count means the title
        // exists.
        if (id == null) {
            return false;
        }
        
        Query query = getCurrentSession().getNamedQuery("Title.IsExistingTitle");
        query.setParameter("titleID", id);
        Long result = (Long)query.uniqueResult();
        
        return result != 0;
    }

    @Override
    @Transactional
    public Collection<Long> getCopyIds(Serializable id) {
        
        // Returns ids of titles whose original is the given title.
        Query query = getCurrentSession().getNamedQuery("Title.GetCopyIDs");
        query.setParameter("originalTitleID", id);
        
        return query.list();
    }
    
    @Override
    @Transactional
    public Long getOriginalId(Serializable id) {
        
        // Hibernate's uniqueResult gives null when no row matches, so a title that is not a copy
        // yields null.
        Query query = getCurrentSession().getNamedQuery("Title.GetOriginalID");
        query.setParameter("copyTitleID", id);
        
        return (Long)query.uniqueResult();
    }
    
    @Override
    @Transactional
    public Long getIdByAssetId(long assetId) {
        
        // Maps a root asset id back to its title id, or null when no title uses that asset.
        Query query = getCurrentSession().getNamedQuery("Title.GetIDByRootAssetID");
        query.setParameter("rootAssetID", assetId);   
        
        return (Long)query.uniqueResult();
    }

    @Override
    @Transactional
    public Long getPartnerId(Serializable id) {
        Query query = getCurrentSession().getNamedQuery("Title.GetPartnerID");
        query.setParameter("titleID", id);
        return (Long)query.uniqueResult();
    }
    
    @Override
    @Transactional
    public Map<String, String> getSiteDistributionStatusMap(Serializable id) {
        // Joins the copies of an original title to their site distribution rows, skipping copies
        // whose status id is 5.
        String queryStr = 
            "SELECT dst.titleid as siteTitleId, dst.status as distributionStatus FROM PMM_TITLE title " +
            "JOIN SITES_DISTSITETITLE dst ON (dst.titleid = title.id_) " +
            "WHERE title.ORIGINALTITLE_ID = :originalTitleID AND title.TITLESTATUSID <> 5";
        Query query = getCurrentSession()
                .createSQLQuery(queryStr)
                .addScalar("siteTitleId", StandardBasicTypes.STRING)
                .addScalar("distributionStatus", StandardBasicTypes.INTEGER);
        query.setParameter("originalTitleID", id);
        List<Object[]> rows = query.list();
        Map<String, String> siteDistributionStatusMap = new HashMap<String, String>(rows.size());
        for (Object[] row : rows) {
            // The stored integer is used as an ordinal into DistributionStatus, so 2 maps to the
            // third constant's name; an index outside the enum throws, and a repeated site title
            // id keeps the last row read.
            siteDistributionStatusMap.put(row[0].toString(), DistributionStatus.values()[(Integer)row[1]].toString());
        }
        return siteDistributionStatusMap;
    }
    
    @Transactional
	private int getLastNonDraftRevision(Serializable titleId) {
		// Takes the highest revision number among non-draft revisions of the title's root asset,
		// joined through MDMDOCID, the document id that save(Title) writes.
		String queryStr = "select max(revisionnumber) from mdm_rootassetrevision r "
				+ "join pmm_title t on (r.asset_id=t.mdmdocid) "
				+ "where t.id_=:titleId and draft=0";
		Query query = getCurrentSession().createSQLQuery(queryStr);
		query.setParameter("titleId", titleId);
		Number result = (Number)query.uniqueResult();
		// With no committed revision, max returns null, which becomes 0 so that callers test for a
		// value greater than 0.
		return result != null ? result.intValue() : 0;
	}
    
    @Override
	public String getServiceName() {
		return "Title Persistence";
	}

    @Override
    public void start() {        
    }

    @Override
    public void stop() {
    }
    
    private Session getCurrentSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    private ITTVDataModelHandler getTTVDataModelHandler() {
        return assetDataModelHandler;
    }
    
    /**
     * The spec handler is looked up from the default ServiceRegistry on every call, taken from the
     * internal specification.
     */
    private ISpecHandler getTTVSpecHandler() {        
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ISpecificationManager manager = registry.lookup(ISpecificationManager.class);
        ISpecHandler specHandler = manager.getInternalSpecification().getSpecHandler();
        return specHandler;
    }

	@Override
	@Transactional
	public List<Long> getByUsername(String username) {
		Query query = getCurrentSession().getNamedQuery("Title.GetByUsername");
		query.setParameter("username", username);
		return query.list();
	}

	@Override
	@Transactional
    public boolean isOriginalTitle(Serializable id) {
        
        // Same pattern as isExistingTitle: a null id gives false, and any nonzero count gives
        // true.
        if (id == null) {
            return false;
        }
        
        Query query = getCurrentSession().getNamedQuery("Title.isOriginal");
        query.setParameter("titleId", id);
        Long result = (Long)query.uniqueResult();
        
        return result != 0;        
    }

    /** The size of a page of title history. */
    private static final int HISTORY_PAGE_SIZE = 50;

    /** Offer-to-referenced-title rows (entity TitleAssociation, table PMM_TITLE_ASSOCIATION). */
    private static final String ASSOCIATION = "TitleAssociation";

    @Override
    @Transactional
    public void addTitleAssociation(List<Long> titleIds, Long offerId) {
        // Each id goes through the single-title overload, so pairs that already exist are skipped.
        for (Long titleId : titleIds) {
            addTitleAssociation(titleId, offerId);
        }
    }

    @Override
    @Transactional
    public void addTitleAssociation(Long titleId, Long offerId) {
        // The map doubles as the composite key for the lookup; a row is saved only when no
        // matching pair exists.
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("offerId", offerId);
        row.put("titleId", titleId);
        if (getCurrentSession().get(ASSOCIATION, (Serializable) row) == null) {
            getCurrentSession().save(ASSOCIATION, row);
        }
    }

    @Override
    @Transactional
    public void removeAllAssociatedOffer(Long titleId) {
        // Bulk HQL deletes run directly in the database and do not update association objects
        // already held in the session.
        getCurrentSession().createQuery("delete from TitleAssociation a where a.titleId = :titleId")
                .setParameter("titleId", titleId).executeUpdate();
    }

    @Override
    @Transactional
    public void removeAllAssociatedOffer(Long titleId, Long offerId) {
        getCurrentSession().createQuery("delete from TitleAssociation a where a.titleId = :titleId and a.offerId = :offerId")
                .setParameter("titleId", titleId).setParameter("offerId", offerId).executeUpdate();
    }

    @Override
    @Transactional
    public void removeAllAssociatedOffer(List<Long> titleIds, Long offerId) {
        // Deletes the one title–offer pair for each id in turn.
        for (Long titleId : titleIds) {
            removeAllAssociatedOffer(titleId, offerId);
        }
    }

    @Override
    @Transactional
    public void removeAllReferencedTitles(Long offerId) {
        getCurrentSession().createQuery("delete from TitleAssociation a where a.offerId = :offerId")
                .setParameter("offerId", offerId).executeUpdate();
    }

    @Override
    @Transactional
    public Long getTotalRefTitleCountByOfferId(Long offerId) {
        return (Long) getCurrentSession().createQuery("select count(*) from TitleAssociation a where a.offerId = :offerId")
                .setParameter("offerId", offerId).uniqueResult();
    }

    @Override
    @Transactional
    public List<Long> getReferencedTitleListByOfferId(Long offerId) {
        return getReferencedTitleListByOfferId(null, offerId);
    }

    @Override
    @Transactional
    public List<Long> getReferencedTitleListByOfferId(PagingInfo pagingInfo, Long offerId) {
        Query query = getCurrentSession().createQuery("select a.titleId from TitleAssociation a where a.offerId = :offerId order by a.titleId")
                .setParameter("offerId", offerId);
        // Paging applies only with a positive max count; start 20 with max 10 returns the 21st to
        // 30th ids. A null argument or a max of 0 or less returns all ids, sorted by titleId so
        // that pages stay stable.
        if (pagingInfo != null && pagingInfo.getMaxRecordCount() > 0) {
            query.setFirstResult(pagingInfo.getStartIndex());
            query.setMaxResults(pagingInfo.getMaxRecordCount());
        }
        return query.list();
    }

    @Override
    @Transactional
    public List<Long> getAssociatedOfferListByTitleId(Long titleId) {
        return getCurrentSession().createQuery("select a.offerId from TitleAssociation a where a.titleId = :titleId order by a.offerId")
                .setParameter("titleId", titleId).list();
    }

    @Override
    @Transactional
    public Collection<ProgressItem> getTitleHistory(Long titleId, Long offset) {
        // Newest items first, with ties broken by higher id; a null offset starts at 0.
        return getCurrentSession().createQuery("from ProgressItem p where p.titleId = :titleId and p.isActive = true order by p.timestamp desc, p.id desc")
                .setParameter("titleId", titleId)
                .setFirstResult(offset == null ? 0 : offset.intValue())
                .setMaxResults(HISTORY_PAGE_SIZE).list();
    }

    @Override
    @Transactional
    public Integer getTotalItemsCount(Long titleId) {
        // Uses the same filter as getTitleHistory, so the count matches the pages: 120 items give
        // three pages of 50.
        Long count = (Long) getCurrentSession().createQuery("select count(*) from ProgressItem p where p.titleId = :titleId and p.isActive = true")
                .setParameter("titleId", titleId).uniqueResult();
        return count.intValue();
    }
}
