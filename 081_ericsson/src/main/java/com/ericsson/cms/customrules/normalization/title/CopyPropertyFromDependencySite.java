/*
 * Copies a named title property from the copy of the same master title on a dependency site onto
 * the title being normalized. runRule makes its checks in order: a non-blank property name, an
 * existing site, that site lying in the dependency chain of the title's distribution site, and a
 * distribution-site title found through the master title. Each failed check logs a warning and
 * returns the result unmodified; only a non-empty source value is written through the title
 * manager.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.customrules.utils.SiteManagerHelper;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.Site;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * Normalization rule to copy the property value from dependency site distributed title
 * to the current title's property.
 * </p>
 * 
 */
public class CopyPropertyFromDependencySite implements CustomNormalizationRule {
	
    /**
     * Constant to store the rule name
     */
	private static final String COPY_PROPERTY_FROM_DEPENDENCY_SITE = "CopyPropertyFromDependencySite";
	
	/**
	 * Constant define the logger
	 */
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CopyPropertyFromDependencySite.class));
	
	/**
	 * Parameter key for the site name, resolved through the site manager's getSiteByName.
	 */
	private static final String DEPENDENCY_SITE_NAME = "dependencySiteName";
	
	/**
	 * Parameter key for the property read from the dependency title and written to the current one
	 * under the same name.
	 */
	private static final String PROPERTY_NAME = "propertyName";
	
	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(COPY_PROPERTY_FROM_DEPENDENCY_SITE, locale);
	}	
	
	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		
		ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
		crp.add(new CustomRuleParameter(DEPENDENCY_SITE_NAME, "Dependency Site Name", CustomRuleParameter.ParameterDataType.STRING));
		crp.add(new CustomRuleParameter(PROPERTY_NAME, "Property Name", CustomRuleParameter.ParameterDataType.STRING));
				
		return crp;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		LOGGER.debug(String.format("Running rule %s for Title %s", COPY_PROPERTY_FROM_DEPENDENCY_SITE, title.getId()));
		RuleResults result = new RuleResults(title);
		
		final String dependencySiteName = (String)parameters.get(DEPENDENCY_SITE_NAME);
		final String propertyName   = (String)parameters.get(PROPERTY_NAME);
		
		// Checked before any site lookup, so a blank name makes no site-manager calls.
		if (StringUtils.isBlank(propertyName)) {
            LOGGER.warn("The input property name is empty");
            return result;
        }
		
		Site dependencySite = SiteManagerHelper.getSiteManager().getSiteByName(dependencySiteName);
		if (dependencySite == null) {
            LOGGER.warn("The input dependency site doesn't exist");
            return result;
        }
		
        //Collect the dependency sites in the chain of the title's distribution site
        Set<Integer> dependencySitesInChain = new LinkedHashSet<>();
    
        DistributionSite distributionSite = SiteManagerHelper.getSiteManager().getAssociatedDistributionSite(title.getId());
        SiteManagerHelper.getDependencySitesInChain(distributionSite, dependencySitesInChain);     
        LOGGER.debug(String.format("Get dependency sites in chain: %s.", dependencySitesInChain));
        
        Integer dependencySiteId = dependencySite.getId();
        // Refuses a site that exists but is not a dependency of this title's distribution site.
        if (!dependencySitesInChain.contains(dependencySiteId)) {
            LOGGER.warn(String.format("The current title: %s doesn't depend the on input dependency site: %s.", title.getId(), dependencySiteName));
            return result;
        }
		
        // The dependency copy is keyed by master title id plus dependency site id, so the current
        // title's own id is not used for this lookup.
        Long masterTitleId = SiteManagerHelper.getMasterTitle(title.getId()).getId();
        DistributionSiteTitle dependencyTitle = SiteManagerHelper.getSiteManager().getDistributionSiteTitle(masterTitleId, dependencySiteId);
        if (dependencyTitle == null) {
            LOGGER.warn("The dependency title doesn't exist.");
            return result;
        }
                       
        ITitleManager titleManager = TitleManagerHelper.getTitleManager();
        String propertyValue = titleManager.getProperty(dependencyTitle.getTitle().getId(), propertyName);
        // isEmpty rather than isBlank: only null or "" stops the copy, so a whitespace-only value
        // is still copied; when it stops, the current title's property keeps its existing value.
        if (StringUtils.isEmpty(propertyValue)) {
            LOGGER.warn(String.format("Tne value of property: %s is empty in dependency title: %s", propertyName, dependencyTitle.getTitle().getId()));
            return result;
        }
  
        // Overwrites any existing value of this property on the current title.
        titleManager.setProperty(title.getId(), propertyName, propertyValue);              
		result.setModified(true);
		
		return result;
	}
}
