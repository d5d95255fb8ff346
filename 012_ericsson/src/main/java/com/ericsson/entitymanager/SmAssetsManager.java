/*
 * Stateless local session bean that manages SmAssets rows, each linking a title's asset id to a
 * License under a composite SmAssetsId key. Besides persist, remove, merge and find, it looks up a
 * title's license, optionally narrowed to one delivery site. The lookup fetches every row with
 * that asset id and keeps the license only when at most one row exists and its license is active
 * and unexpired. getAssociatedAssetsList feeds disAssociateAsset, which deletes all rows for a
 * title. Failures are logged at error level and rethrown unchanged.
 */
package com.ericsson.entitymanager;

import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import com.ericsson.service.ISmAssetsManager;

import java.util.Calendar;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
@Local(ISmAssetsManager.class)
public class SmAssetsManager implements ISmAssetsManager {

    private static final Log log = LogFactory.getLog(SmAssetsManager.class);

    @PersistenceContext (unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    public void persist(SmAssets transientInstance) {
        log.debug("persisting SmAssets instance");
        try {
            entityManager.persist(transientInstance);
            log.debug("persist successful");
        } catch (RuntimeException re) {
            log.error("persist failed", re);
            throw re;
        }
    }

    public void remove(SmAssets persistentInstance) {
        log.debug("removing SmAssets instance");
        try {
            entityManager.remove(persistentInstance);
            log.debug("remove successful");
        } catch (RuntimeException re) {
            log.error("remove failed", re);
            throw re;
        }
    }

    public SmAssets merge(SmAssets detachedInstance) {
        log.debug("merging SmAssets instance");
        try {
            SmAssets result = entityManager.merge(detachedInstance);
            log.debug("merge successful");
            return result;
        } catch (RuntimeException re) {
            log.error("merge failed", re);
            throw re;
        }
    }

    /**
     * The key is the full composite SmAssetsId, so searching by asset id alone goes through the
     * query methods below.
     */
    public SmAssets findById(SmAssetsId id) {
        log.debug("getting SmAssets instance with id: " + id);
        try {
            SmAssets instance = entityManager.find(SmAssets.class, id);
            log.debug("get successful");
            return instance;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    @Override
    public License getLicenseByAssetId(long assetId) {
        try {
            // Matches only the idAsset part of the composite key, so one title can yield several
            // rows.
            Query query = entityManager.createQuery("SELECT assets from SmAssets assets WHERE assets.id.idAsset = '"
                    + assetId + "'");
            log.debug("get successful");
            List<SmAssets> list = query.getResultList();
            License license = null;
            // Only zero or one row is accepted; with zero rows the loop does nothing and null is
            // returned.
            if (list != null && list.size() <= 1) {
                for (SmAssets asset : list) {
                    // The row qualifies only if its idAsset, converted to Long, equals assetId,
                    // its license is active and the expiry is strictly after now. For assetId 42
                    // with an active license expiring tomorrow, that license is returned; if it
                    // expired earlier today, the result is null.
                    if (asset.getId().getIdAsset() != null && assetId == new Long(asset.getId().getIdAsset())
                            && asset.getLicense().getActive()
                            && asset.getLicense().getExpiryDate().after(Calendar.getInstance().getTime())) {
                        license = asset.getLicense();
                    }
                }

            } else {
                // Several rows for one title are treated as ambiguous, so no license is returned
                // and only a warning is logged.
                license = null;
                if (list.size() > 1) {
                    log.warn("Title [" + assetId + "] is associated with more than one license.");
                }
            }
            return license;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Uses the same single-row and active/unexpired rules as getLicenseByAssetId, and additionally
     * requires a license detail for the given site.
     */
    @Override
    public License getLicenseByAssetIdSiteId(long assetId, long siteId) {
        try {
            Query query = entityManager.createQuery("SELECT assets from SmAssets assets WHERE assets.id.idAsset = '"
                    + assetId + "'");
            log.debug("get successful");
            List<SmAssets> list = query.getResultList();
            License license = null;
            if (list != null && list.size() <= 1) {
                for (SmAssets asset : list) {
                    if (asset.getLicense().getLicenseDetails() != null) {
                        for (LicenseDetails details : asset.getLicense().getLicenseDetails()) {
                            // Any one matching detail is enough. For example, siteId 7 matches
                            // when one detail has delivery location 7, even if the others have 3
                            // or no location at all.
                            if (details.getDeliveryLocationId() != null
                                    && details.getDeliveryLocationId().longValue() == siteId
                                    && asset.getId().getIdAsset() != null
                                    && assetId == new Long(asset.getId().getIdAsset())
                                    && asset.getLicense().getActive()
                                    && asset.getLicense().getExpiryDate().after(Calendar.getInstance().getTime())) {
                                license = asset.getLicense();
                            }
                        }
                    }
                }

            } else {
                license = null;
                if (list.size() > 1) {
                    log.warn("Title [" + assetId + "] is associated with more than one license.");
                }
            }
            return license;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    @SuppressWarnings ("unchecked")
    @Override
    public List<SmAssets> getAssociatedAssetsList(long assetId) {
        try {
            Query query = entityManager.createQuery("SELECT assets from SmAssets assets WHERE assets.id.idAsset = '"
                    + assetId + "'");
            List<SmAssets> list = query.getResultList();
            log.debug("get successful");
            return list;
        } catch (RuntimeException re) {
            log.error("get failed", re);
            throw re;
        }
    }

    /**
     * Deletes every SmAssets row for the title. The inner calls are plain calls on this instance,
     * so the query and each remove run in one transaction and persistence context, which keeps the
     * fetched rows removable.
     */
    public void disAssociateAsset(long assetId) {
        List<SmAssets> assets = getAssociatedAssetsList(assetId);
        for (SmAssets title : assets) {
            remove(title);
        }
    }
}
