/*
 * Serves the remote MSO view: it reads MSOs and distribution sites through the MSO, site and rule
 * managers and maps them to UI objects carrying key, name, description and site id/name lists.
 * Saving goes the other way: the UI MSO becomes an MSO entity plus a list of site ids. Deleting
 * first removes rule references for each id, then the MSO. Each manager is fetched once from the
 * ServiceLocator when the instance is built and shared by all methods.
 */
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Server side of the MSO view service: lists, saves and deletes MSOs and their mediapath sites.
 */
public class MsoViewServiceImpl implements IMsoViewService, NeptuneRemoteService {

    /**
     * Field initializers call the private lookup methods while the object is being constructed, so
     * a failing lookup fails construction.
     */
    private final ISiteManager siteManager = getSiteManager();
    private final IMSOManager msoManager = getMsoManager();
    private final IRuleManager ruleManager = getRuleManager();

    /**
     * Path under which this remote service is exposed to the client.
     */
    public String getRelativePath() {
        return "service/sites/IMSOViewService";
    }

    public Class<?> getServiceImplementation() {
        return getClass();
    }

    @Override
    public List<UISite> getAllMediaDistibutionSites() throws NeptuneException {
        return null;
    }

    @Override
    @Transactional
    public List<UiMso> getAllMsos() throws NeptuneException {
        List<UiMso> uiMsoList = new ArrayList<UiMso>();
        // A null result from the manager yields an empty list rather than null.
        final List<MSO> msoList = msoManager.getAllMSOs();
        if(msoList != null){
            for (final MSO mso : msoList) {
                final UiMso uiMso = new UiMso();
                uiMso.setKey(mso.getId());
                uiMso.setName(mso.getMsoName());
                uiMso.setDescription(mso.getMsoDescription());
                // Each attached mediapath site is reduced to its id and name.
                uiMso.setSiteList(getSiteList(mso.getMediaPathSiteSet()));
                uiMsoList.add(uiMso);
            }
        }
        return uiMsoList;
    }

    private List<UiMso> convertToUIMso(final List<MSO> msoList) {
        final List<UiMso> uiMsoList = new ArrayList<UiMso>();
        UiMso uiMso = null;
        for (final MSO mso : msoList) {
            uiMso = new UiMso();
            uiMso.setKey(mso.getId());
            uiMso.setName(mso.getMsoName());
            uiMso.setDescription(mso.getMsoDescription());
            uiMso.setSiteList(getSiteList(mso.getMediaPathSiteSet()));
            uiMsoList.add(uiMso);
        }
        return uiMsoList;
    }

    /**
     * A null set gives an empty list; the list order follows the set's iteration order.
     */
    private List<UISite> getSiteList(final Set<MediapathDistributionSite> mediaPathSiteSet) {
        List<UISite> uiSiteList = new ArrayList<UISite>();
        if(mediaPathSiteSet != null){
            for (MediapathDistributionSite site : mediaPathSiteSet) {
                UISite uiSite = new UISite();
                uiSite.setId(site.getId());
                uiSite.setName(site.getName());
                uiSiteList.add(uiSite);
            }
        }

        return uiSiteList;
    }

    @Override
    public void deleteMso(final UiMso mso) {

    }

    @Override
    public void saveMso(final UiMso uiMso) throws NeptuneException {
        // A null argument is ignored without any call to the manager.
        if(uiMso != null){
            MSO mso = convertToMSO(uiMso);
            List<UISite> uiSiteList = uiMso.getSiteList();
            // siteIds stays null when the UI carries no site list but becomes an empty list when
            // the list is empty, and saveMSO receives whichever applies.
            List<Integer> siteIds = null;
            if(uiSiteList != null){
                siteIds = new ArrayList<Integer>();
                for (final UISite uiSite : uiSiteList) {
                    siteIds.add(uiSite.getId());
                }
            }
            try {
                msoManager.saveMSO(mso,siteIds);
            } catch (Exception e) {
                // Only the message of the caught exception is kept; its type and cause are not
                // passed on.
                throw new NeptuneException(e.getMessage());
            }
        }
    }

    /**
     * Converts uiMso object to MSO object.
     * @param uiMso
     * @return
     */
    private MSO convertToMSO(final UiMso uiMso) {
        // Copies only key, name and description; sites travel separately as ids in saveMSO.
        final MSO mso = new MSO();
        mso.setId(uiMso.getKey());
        mso.setMsoName(uiMso.getName());
        mso.setMsoDescription(uiMso.getDescription());
        return mso;
    }

    /**
     * Converts MSO object to uiMso object.
     * @param mso
     * @return
     */
    private UiMso convertToUiMso(final MSO mso) {
        UiMso uiMso = new UiMso();
        uiMso.setKey(mso.getId());
        uiMso.setName(mso.getMsoName());
        uiMso.setDescription(mso.getMsoDescription());
        uiMso.setSiteList(getSiteList(mso.getMediaPathSiteSet()));
        return uiMso;
    }

    /**
     * Builds new site objects holding just id and name from the UI list; null input gives an empty
     * set.
     */
    private Set<MediapathDistributionSite> getSites(final List<UISite> uiSiteList) {
        Set<MediapathDistributionSite> siteList = new HashSet<MediapathDistributionSite>();
        if(uiSiteList != null){
            for (UISite uiSite : uiSiteList) {
                MediapathDistributionSite site = new MediapathDistributionSite();
                site.setId(uiSite.getId());
                site.setName(uiSite.getName());
                siteList.add(site);
            }
        }

        return siteList;
    }

    private IMSOManager getMsoManager() {
        // Looks the manager up by its registered name and interface.
        final IMSOManager msoManager = (IMSOManager) ServiceLocator.getService("MSOManager", IMSOManager.class);
        return msoManager;
    }

    private ISiteManager getSiteManager() {
        final ISiteManager siteManager = (ISiteManager) ServiceLocator.getService("SiteManager", ISiteManager.class);
        return siteManager;
    }

    private IRuleManager getRuleManager() {
        IRuleManager ruleManager = (IRuleManager) ServiceLocator.getService("RuleManagerImpl", IRuleManager.class);
        return ruleManager;
    }

    @Override
    @Transactional
    public void deleteMsos(List<Integer> selectedIds) throws NeptuneException {
        // A null id list throws NullPointerException here, outside the try block.
        for (Integer id : selectedIds) {
            // The MSO passed to deleteMSO carries only its id.
            MSO mso = new MSO();
            mso.setId(id);
            try {
                // Rule references to the MSO are removed before the MSO itself; an exception from
                // either call stops the loop, so later ids in the list are not processed.
                ruleManager.deleteMsoReference(mso.getId());
                msoManager.deleteMSO(mso);
            } catch (Exception e) {
                throw new NeptuneException(e.getMessage());
            }
        }
    }

    @Override
    @Transactional
    public UiMso getMsoById(Integer uiMsoId) throws NeptuneException {
        UiMso convertedMso = null;
        // A null id returns null without querying the manager.
        if(uiMsoId != null){
            try {
                MSO mso = msoManager.getMSOById(uiMsoId);
                // Conversion sits inside the try, so a NullPointerException from a null lookup
                // result is rethrown as NeptuneException.
                convertedMso = convertToUiMso(mso);
            } catch (Exception e) {
                throw new NeptuneException(e.getMessage());
            }
        }

        return convertedMso;
    }

    @Override
    public List<UISite> getAllSites() throws NeptuneException {
        // Returns only the mediapath sites among all distribution sites.
        List<UISite> uiSiteList = convertToUiSites(siteManager.getAllDistributionSites());
        return uiSiteList;
    }

    private List<UISite> convertToUiSites(final List<DistributionSite> allDistributionSites) {
        List<UISite> uiSiteList = new ArrayList<UISite>();
        if(allDistributionSites != null){
            UISite uiSite = null;
            for (final  DistributionSite distributionSite : allDistributionSites) {
                // Other site types are dropped; for example three sites of which one is a
                // MediapathDistributionSite yield a one-element list.
                if(distributionSite instanceof MediapathDistributionSite){
                    uiSite = new UISite();
                    uiSite.setId(distributionSite.getId());
                    uiSite.setName(distributionSite.getName());
                    uiSiteList.add(uiSite);
                }
            }
        }
        return uiSiteList;
    }

    @Override
    public List<UiMso> getMsoPresentInRules(final List<Integer> msoIds) throws NeptuneException {
        List<UiMso> msosInRules = new ArrayList<UiMso>();
        // Each id whose associated rule-set collection is non-empty yields a UiMso with only its
        // key set; for ids 4 and 7 where only 7 has rule sets, the result holds one entry keyed 7.
        for (Integer msoId : msoIds) {
          Collection<?> ruleSet = ruleManager.getRuleSetsAssociatedMsos(msoId);
          if(ruleSet != null && !ruleSet.isEmpty()) {
              UiMso ruleMso = new UiMso();
              ruleMso.setKey(msoId);
              msosInRules.add(ruleMso);
          }
      }
      return msosInRules;
    }
}
