package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.mso.model.UiMso;
import com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Service implementation that lets one workflow with mediapath feature. The service defined here gives access to
 * operation like <code>getMsoById, saveMso</code> and <code>deleteMsos</code> from UI.
 */

public class MsoViewServiceImpl implements IMsoViewService, NeptuneRemoteService {
    /**
     * The managers are looked up once, when the service is constructed, and held for its lifetime;
     * the lookups in the getters below run during field initialisation.
     */
    private final ISiteManager siteManager = getSiteManager();

    private final IMSOManager msoManager = getMsoManager();

    private final IRuleManager ruleManager = getRuleManager();

    /**
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
     */
    @Override
    public String getRelativePath() {
        // This path is the address under which the UI reaches this service, so it has to match
        // what the client side uses.
        return "service/sites/IMSOViewService";
    }

    /**
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
     */
    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * @see com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewService#getAllMediaDistibutionSites()
     * 
     * @return always null
     * 
     * @throws NeptuneException
     *             If there are any problem encountered
     */
    @Override
    public List<UISite> getAllMediaDistibutionSites() throws NeptuneException {
        // Returns null instead of a list, so callers must check for null before iterating.
        return null;
    }

    /**
     * Loads all MSO's from the database along with the sites to which they are associated.
     * 
     * @return List of {@link UiMso}
     * 
     * @throws NeptuneException
     *             if there are any problem encountered
     */
    @Override
    @Transactional
    public List<UiMso> getAllMsos() throws NeptuneException {
        List<UiMso> uiMsoList = new ArrayList<UiMso>();
        List<MSO> msoList = msoManager.getAllMSOs();
        // A null list from the manager yields an empty result, not null.
        if (msoList != null) {
            for (MSO mso : msoList) {
                UiMso uiMso = new UiMso();
                uiMso.setKey(mso.getId());
                uiMso.setName(mso.getMsoName());
                uiMso.setDescription(mso.getMsoDescription());
                // A null site set on the MSO becomes an empty site list, so every returned UI MSO
                // has a non-null site list.
                uiMso.setSiteList(getSiteList(mso.getMediaPathSiteSet()));
                uiMsoList.add(uiMso);
            }
        }

         return uiMsoList;
    }

    /**
     * Converts MSo to UI MSO's and populates UI MSO's with the site in which they are associated
     * 
     * @param msoList
     * 
     * @return List of {@link UiMso}
     */
    private List<UiMso> convertToUIMso(List<MSO> msoList) {
        List<UiMso> uiMsoList = new ArrayList<UiMso>();
        for (MSO mso : msoList) {
            UiMso uiMso = new UiMso();
            uiMso.setKey(mso.getId());
            uiMso.setName(mso.getMsoName());
            uiMso.setDescription(mso.getMsoDescription());
            uiMso.setSiteList(getSiteList(mso.getMediaPathSiteSet()));
            uiMsoList.add(uiMso);
        }
        return uiMsoList;
    }

    /**
     * Filling the UI MSO with the site from which they are associated using this method.
     * 
     * @param mediaPathSiteSet
     *            Set of media path site that are associated with MSO.
     * 
     * @return List of {@link UISite}, empty if the set is null
     */
    private List<UISite> getSiteList(Set<MediapathDistributionSite> mediaPathSiteSet) {
        // Each entry keeps only id and name; other site fields are not carried to the UI.
        List<UISite> uiSiteList = new ArrayList<UISite>();
        if (mediaPathSiteSet != null) {
            for (MediapathDistributionSite site : mediaPathSiteSet) {
                UISite uiSite = new UISite();
                uiSite.setId(site.getId());
                uiSite.setName(site.getName());
                uiSiteList.add(uiSite);
            }
            return uiSiteList;
        } else {
            return uiSiteList;
        }
    }

    /**
     * @see com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewService#deleteMso(com.ericsson.cms.sites.ui.client.mso.model.UiMso)
     */
    @Override
    public void deleteMso(UiMso mso) {

    }

    /**
     * Save a UI MSO into the database by creating BL MSO
     * 
     * @see com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewService#saveMso(com.ericsson.cms.sites.ui.client.mso.model.UiMso)
     * @throws NeptuneException
     */
    @Override
    public void saveMso(UiMso uiMso) throws NeptuneException {

        // A null UI MSO is ignored silently and nothing is saved.
        if (uiMso != null) {
            MSO mso = convertToMSO(uiMso);
            // Stays null when the UI MSO has no site list, which differs from an empty list; the
            // manager receives whichever one applies.
            List<Integer> siteIDs = null;
            List<UISite> uiSites = uiMso.getSiteList();
            if (uiSites != null) {
                siteIDs = new ArrayList<Integer>();
                for (UISite uiSite : uiSites) {
                    siteIDs.add(uiSite.getId());
                }
            }

            try {
                msoManager.saveMSO(mso, siteIDs);
                
            } catch (Exception ex) {
                // Only the message of the underlying exception is carried over; its type and stack
                // trace are not passed to the UI.
                throw new NeptuneException(ex.getMessage());
            }
        }
    }

    /**
     * This method is used convert UI MSO to convert to MSO, which is the model in business logic
     * 
     * @param uiMso
     *            UiMSO {@link UiMso}
     * 
     * @return mso
     *         {@link MSO}
     */
    private MSO convertToMSO(UiMso uiMso) {
        // Only id, name and description are copied; sites travel separately as ids in saveMso
        // rather than on the MSO.
        MSO mso = new MSO();
        mso.setId(uiMso.getKey());
        mso.setMsoName(uiMso.getName());
        mso.setMsoDescription(uiMso.getDescription());
        return mso;
    }

    /**
     * This method is used convert MSO to convert to UI MSO, which is the model in UI
     * 
     * @param mso
     *            MSO {@link MSO}
     * 
     * @return uiMso
     *         {@link UiMso}
     */
    private UiMso convertToUiMso(MSO mso) {
        UiMso uiMso = new UiMso();
        uiMso.setKey(mso.getId());
        uiMso.setName(mso.getMsoName());
        uiMso.setDescription(mso.getMsoDescription());
        uiMso.setSiteList(getSiteList(mso.getMediaPathSiteSet()));
        return uiMso;
    }

    private Set<MediapathDistributionSite> getSites(List<UISite> uiSiteList) {
        // Sites are placed in a HashSet, so entries the site class treats as equal collapse into
        // one.
        Set<MediapathDistributionSite> siteList = new HashSet<MediapathDistributionSite>();
        if (uiSiteList != null) {
            for (UISite uiSite : uiSiteList) {
                MediapathDistributionSite site = new MediapathDistributionSite();
                site.setId(uiSite.getId());
                site.setName(uiSite.getName());
                siteList.add(site);
            }
            return siteList;
        } else {
            return siteList;
        }
    }

    /**
     * This method is used to get MSO Manager.
     * 
     * @return MSO Manager
     *         reference of {@link IMSOManager}
     */
    private IMSOManager getMsoManager() {
        IMSOManager msoManager = (IMSOManager) ServiceLocator.getService("MSOManager", IMSOManager.class);
        return msoManager;
    }

    /**
     * This method is used to get Site Manager.
     * 
     * @return Site Manager
     *         reference of {@link ISiteManager}
     */
    private ISiteManager getSiteManager() {
        ISiteManager siteManager = (ISiteManager) ServiceLocator.getService("SiteManager", ISiteManager.class);
        return siteManager;
    }

    /**
     * This method is used to get Rule Manager.
     * 
     * @return ruleManager
     *         reference of {@link IRuleManager}
     */
    private IRuleManager getRuleManager() {
        // The lookup name differs in style from the other two managers ("RuleManagerImpl" rather
        // than "RuleManager"); it must match the name the service is registered under.
        IRuleManager ruleManager = (IRuleManager) ServiceLocator.getService("RuleManagerImpl", IRuleManager.class);
        return ruleManager;
    }

    /**
     * Delete a list of MSO from db.
     * 
     * @param selectedIds
     *            List Of MSO Ids
     *            List of {@link Integer}
     *            
     * @throws NeptuneException        
     */
    @Override
    @Transactional
    public void deleteMsos(List<Integer> selectedIds) throws NeptuneException {
        MSO mso;
        // Each id is deleted in turn and the first failure throws, so ids after it are not
        // attempted; with @Transactional the earlier deletions can be undone together. A null list
        // throws NullPointerException before anything is deleted.
        for (Integer id : selectedIds) {
            mso = new MSO();
            mso.setId(id);
          
                try {
                    // Rule references to the MSO are removed before the MSO itself, so the MSO row
                    // is no longer referenced by rule sets when it is deleted.
                    ruleManager.deleteMsoReference(mso.getId());
                    msoManager.deleteMSO(mso);
                } catch (Exception ex) {
                    throw new NeptuneException(ex.getMessage());
                }
           
           
        }
    }

    /**
     * Loads a MSO by its identifier
     * 
     * @param uiMsoId
     *            Identifier for MSO
     * @return UiMso
     *         MSO {@link UiMso}
     *         
     * @throws NeptuneException        
     */
    @Override
    @Transactional
    public UiMso getMsoById(Integer uiMsoId) throws NeptuneException {
        UiMso convertedMso = null;
        
       
            // A null id skips the lookup and returns null rather than throwing, so callers must
            // handle a null result as well as NeptuneException.
            if (uiMsoId != null) {
                try {
                    MSO mso = msoManager.getMSOById(uiMsoId);
                    convertedMso = convertToUiMso(mso);
                } catch (Exception ex) {
                    throw new NeptuneException(ex.getMessage());
                }
            }
   
        
        return convertedMso;
    }

    /**
     * Returns the list of all sites for UI.
     * 
     * @see com.ericsson.cms.sites.ui.client.mso.rcp.IMsoViewService#getAllSites()
     */
    @Override
    public List<UISite> getAllSites() throws NeptuneException {
        List<DistributionSite> siteList = siteManager.getAllDistributionSites();
        List<UISite> uiSiteList = convertToUiSites(siteList);

        // Sorting relies on UISite being Comparable; the order is whatever its compareTo defines.
        Collections.sort(uiSiteList);
        return uiSiteList;
    }

    /**
     * @param siteList
     *            All site list
     * @return List of site.(UI)
     *         List of {@link UISite}
     */
    private List<UISite> convertToUiSites(List<DistributionSite> siteList) {
        List<UISite> uiSiteList = new ArrayList<UISite>();
        UISite uiSite = null;
        if (siteList != null) {
            for (DistributionSite distributionSite : siteList) {
                // Only mediapath sites are offered for MSO association; other distribution sites
                // are dropped, so the result can be smaller than the list from the site manager.
                if (distributionSite instanceof MediapathDistributionSite) {
                    uiSite = new UISite();
                    uiSite.setId(distributionSite.getId());
                    uiSite.setName(distributionSite.getName());
                    uiSiteList.add(uiSite);
                }
            }
            return uiSiteList;
        } else {
            return uiSiteList;
        }

    }

    /**
     * Here we are passing list of MSO ids. For each id that has rule sets associated with it, a UI MSO
     * carrying that id is added to the returned list.
     * 
     * @param msoIds
     * @return
     *         List of {@link UiMso}
     */
    @Override
    public List<UiMso> getMsoPresentInRules(List<Integer> msoIds) throws NeptuneException {

        List<UiMso> msosInRules = new ArrayList<UiMso>();
        // An id is reported only when it has at least one associated rule set; a null or empty
        // collection counts as none. Returned UI MSOs carry just the key, with name, description
        // and sites unset. A null id list throws NullPointerException.
        for (Integer msoId : msoIds) {
            Collection ruleSets = ruleManager.getRuleSetsAssociatedMsos(msoId);
            if (ruleSets != null && !ruleSets.isEmpty()) {
                UiMso uiMso = new UiMso();
                uiMso.setKey(msoId);
                msosInRules.add(uiMso);
            }
        }
        return msosInRules;
    }
}
