package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Rule used to populate the master asset ids into the relevant AssetIds of the 
 * populated site title. This rule is only executed on the site title, and the master asset 
 * ids are obtained from the master title.
 */
public class PopulateGeneratedAssetIdToSiteTitle implements CustomNormalizationRule {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PopulateGeneratedAssetIdToSiteTitle.class));

    private static final String POPULATE_GENERATED_ASSETID_TO_SITE_TITLE = "PopulateGeneratedAssetIdToSiteTitle";

    private static final String GENERATED_PACKAGE_ASSETID_XPATH = "/Fields/CustomFields/CustomField[@name=PackageAssetId]/@value";
    private static final String GENERATED_TITLE_ASSETID_XPATH = "/Fields/CustomFields/CustomField[@name=TitleAssetId]/@value";
    private static final String GENERATED_MOVIE_ASSETID_XPATH = "/Fields/CustomFields/CustomField[@name=MovieAssetId]/@value";

    private static final String SITE_MANAGER_SERVICE = "cms/SiteManager/local";

    /**
     * Used to obtain the relationship between asset type and xpath for the generated asset ids
     */
    private static final Map<AssetType, String> assetTypeToXpath = new HashMap<AssetType, String>();
    static {
        assetTypeToXpath.put(AssetType.PACKAGE, GENERATED_PACKAGE_ASSETID_XPATH);
        assetTypeToXpath.put(AssetType.TITLE, GENERATED_TITLE_ASSETID_XPATH);
        assetTypeToXpath.put(AssetType.MOVIE, GENERATED_MOVIE_ASSETID_XPATH);
    }

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(POPULATE_GENERATED_ASSETID_TO_SITE_TITLE, locale);
    }
    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {

        List<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();
        
        return variables;
        
    }
    

    /**
     * Copies the master title's generated asset ids into the Identifier/Id of the matching site
     * title assets.
     */
    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        Long siteTitleId = title.getId();
        logger.info("Running rule: " + POPULATE_GENERATED_ASSETID_TO_SITE_TITLE + " for Title " + siteTitleId);
        RuleResults result = new RuleResults(title);
        //Obtain for each asset type, the master generated id from master title, and store it in the site title.
        Iterator<Map.Entry<AssetType, String>> it = assetTypeToXpath.entrySet().iterator();
        // Throws if no distribution site title exists, so the rule cannot run on a master title.
        Title masterTitle = getMasterTitle(siteTitleId);
        while (it.hasNext())
        {
            Map.Entry<AssetType, String> en = it.next();
            List<Asset> masterAssetList = masterTitle.getAssets(en.getKey().name());
            if (masterAssetList == null || masterAssetList.size() == 0) {
                //if the asset cannot be found in the master title, leave it the new site title asset without AssetId. We
                //do not support this, but it should not happen.
                continue;
            }
            //Get master asset and get generated id
            String generatedAssetId = masterAssetList.get(0).getFirstField(en.getValue()).getValue();
            //Attach generated id to the site title asset
            List<Asset> siteAssetList = title.getAssets(en.getKey().name());
            if (siteAssetList == null || siteAssetList.size() == 0) {
                //if the asset cannot be found in the site title, leave it the new site title asset without AssetId. We
                //do not support this, but it should not happen.
                continue;
            }
            // Only the first site asset of each type receives the id.
            siteAssetList.get(0).updateFieldValue("/Fields/Identifier/Id", generatedAssetId);
        }
        // The title is marked modified even when every asset type was skipped.
        result.setModified(true);
        return result;
    }

    private Title getMasterTitle(Long siteTitleId) {
        DistributionSiteTitle dstSiteTitle = getSiteManager().getDistributionSiteTitle(siteTitleId.longValue());
        if (dstSiteTitle != null) {
            // The master title is reached through the site title's original id.
            Long masterTitleId = dstSiteTitle.getTitle().getOriginalId();
            Title masterTitle = getTitleManager().get(masterTitleId);
            return masterTitle; 
        } else {
            throw new RuntimeException("Could not locate master title for siteTitleId=" + siteTitleId.toString());
        }
    }

    private ISiteManager getSiteManager() {
        ISiteManager service = null;
        service = InjectionUtil.injectInstance(SITE_MANAGER_SERVICE, ISiteManager.class);
        return service;
    }

    private ITitleManager getTitleManager() {
        return TitleManagerHelper.getTitleManager();
    }
}
