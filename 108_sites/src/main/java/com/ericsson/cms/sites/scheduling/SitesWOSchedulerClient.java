/*
 * Exposes distribution sites to a work-order scheduler. It lists sites as selectable entities,
 * offers title-metadata filter options and a Site tree with Id and Name parameters, and fills in
 * those parameters for a given site. getExecutionContext turns a filter name and date into a
 * title-metadata search for one site. It returns one action context per matching title, together
 * with the site's parameter values. Site data comes from a site manager injected on each use; the
 * search service is injected once in the constructor.
 */
package com.ericsson.cms.sites.scheduling;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.scheduler.ActionContext;
import com.ericsson.cms.scheduler.ExecutionContext;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.Node;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.neptune.util.InjectionUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WO Scheduler client for CMS sites.
 * 
 */
public class SitesWOSchedulerClient implements IWOSchedulerClient {
    private static final String SITE = "Site";
    
    private static final String ID = "Id";
    
    private static final String NAME = "Name";
    
    /**
     * getExecutionContext removes exactly this many leading characters from every filter name
     * before splitting it.
     */
    private static final String FILTER_NAME_PREFIX = "$Title Metadata.";
    
    private static final String FILTER_NAME_SEPARATOR = ".";
    
    private static final String ASSET_TYPE_SEPARATOR = "/";
    
    /**
     * A shared instance; getExecutionContext formats with a clone because SimpleDateFormat is not
     * thread-safe.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    
    private ITitleSearchService searchService;
    
    /**
     * Initializes by injecting the necessary implementations.
     */
    public SitesWOSchedulerClient() {
        searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
    }
    
    @Override
    public String getName() {
        return "Sites";
    }
    
    @Override
    public String getDisplayName() {
        return "Sites";
    }
    
    @Override
    public Map<Long, String> getAllEntities() {
        // A null site collection yields an empty map; site ids are widened to long for the keys.
        Map<Long, String> entities = new HashMap<Long, String>();
        Collection<DistributionSite> sites = getSiteManager().getAllDistributionSites();
        if (sites != null) {
            for (Site site : sites) {
                entities.put((long)site.getId(), site.getName());
            }
            return entities;
        } else {
            return entities;
        }
    }
    
    @Override
    public List<Node> getParametersForFilter() {
        List<Node> roots = new ArrayList<Node>();
        
        roots.add(new TitleMetadataOptionProvider().getJobRuleMenuOptions()); // To get Title Metadata Asset menu options
        
        return roots;
    }
    
    @Override
    public List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles) {
        List<Node> roots = new ArrayList<Node>();
        Node root = new Node(SITE);
        roots.add(root);
        root.addChild(new Node(ID));
        root.addChild(new Node(NAME));
        return roots;
    }
    
    @Override
    public Map<String, String> getParameterValuesForWorkOrderMapping(Long associatedEntityId) {
        // Keys are Site.Id and Site.Name; an unknown site gives an empty map.
        Map<String, String> values = new HashMap<String, String>();
        Site site = getSiteManager().getSite(associatedEntityId.intValue());
        if (site != null) {
            values.put(SITE + "." + ID, Integer.toString(site.getId()));
            values.put(SITE + "." + NAME, site.getName());
        }
        return values;
    }
    
    /**
     * Performs a search for all title ids that match the given filtername and filtervalue for a given siteid.
     */
    @Override
    public ExecutionContext getExecutionContext(Long associatedEntityId, String filterName, Date filterValue) {
        ExecutionContext ec = new ExecutionContext();
        ec.setCommonWOParams(getParameterValuesForWorkOrderMapping(associatedEntityId));

        //Determine the asset type and xPath from the filterName
        filterName = filterName.substring(FILTER_NAME_PREFIX.length());

        // The dot is escaped because split takes a regex. The last part is the xpath and the parts
        // before it, joined with /, form the asset type, for example movie/poster and releaseDate.
        // With a single part, the same text serves as both xpath and asset type.
        String[] filterNamePartsArray = filterName.split("\\" + FILTER_NAME_SEPARATOR);
        int numFilterNameParts = filterNamePartsArray.length;

        String xpath = filterNamePartsArray[numFilterNameParts - 1];

        String assetType = filterNamePartsArray[0];
        for (int i = 1; i < numFilterNameParts - 1; i++) {
            assetType += (ASSET_TYPE_SEPARATOR + filterNamePartsArray[i]);
        }

        List<String> metaValues = new ArrayList<String>();
        String metaValue = ((DateFormat) DATE_FORMAT.clone()).format(filterValue);
        metaValues.add(metaValue);

        // Only the metadata date predicate is used; no distribution-status condition is added
        // here.
        PredicateRightValue metaCond = new PredicateRightValue(xpath, assetType, FieldType.ASSET, metaValues, LogicalOperator.EQUAL, false);
        ExpValue condition = new ExpValue(metaCond);

        List<Integer> siteIds = new ArrayList<Integer>();
        siteIds.add(associatedEntityId.intValue());

        List<Long> titleIds = searchService.getSiteTitleIds(condition, siteIds, SiteType.DISTRIBUTION_SITE);

        // A null result still returns the context with the site parameters but no actions.
        if (titleIds != null) {
            for (Long titleId : titleIds) {
                ActionContext ac = new ActionContext();
                ac.setTitleId(titleId);
                ec.add(ac);
            }

            return ec;
        } else {
            return ec;
        }
    }
    
    @Override
    public String getAssociationDescription(List<Long> associatedEntityIds) {
        // With an empty id list the result is Sites: [].
        String associationDescription = this.getName() + ": [";

        ISiteManager siteManager = getSiteManager();

        int count = 0;
        // count advances only for found sites, so missing sites are skipped, and "Sites: [A, B]"
        // is the normal form.
        for (Long associatedEntityId : associatedEntityIds) {
            Site site = siteManager.getSite(associatedEntityId.intValue());
            if (null != site) {
                count++;
                if (count > 1) {
                    associationDescription += ", ";
                }

                String siteName = site.getName();
                associationDescription += siteName;
            }
        }

        associationDescription += "]";
        return associationDescription;
    }
    
    private ISiteManager getSiteManager() {
        // Injected on every call; nothing is cached here.
        return InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }
    
}
