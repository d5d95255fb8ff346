/*
 * Copies one field value from the copy of the same master title held on a named dependency site
 * into a field of the title being normalized. runRule validates both xpaths with
 * hasParameterInvalid, resolves the site, checks that it lies in the dependency chain of the
 * title's distribution site, and finds that site's title through the master title. Only after
 * every check passes does it read the source through getSourceXpathValue and write it through
 * replaceTargetXpathValue; a failed check logs a warning and returns the result unmodified. Both
 * xpaths take the form /<ASSET_TYPE>/<field xpath>, and both helpers split them the same way.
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
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * Normalization rule to copy the field value from dependency site distributed title
 * to the current title's field.
 * </p>
 *
 * <p>
 * The source and target xpaths start with the asset type, followed by the field xpath,
 * for example: /TITLE/Fields/CustomFields/CustomField/AssetType/TechProfile.
 * </p>
 * 
 */
public class CopyFieldFromDependencySite implements CustomNormalizationRule {
	
    /**
     * Constant to store the rule name
     */
	private static final String COPY_FIELD_FROM_DEPENDENCY_SITE = "CopyFieldFromDependencySite";
	
	/**
	 * Constant define the logger
	 */
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CopyFieldFromDependencySite.class));
	
	/**
	 * Parameter key for the name of the site whose title supplies the value; it is resolved
	 * through the site manager's getSiteByName.
	 */
	private static final String DEPENDENCY_SITE_NAME = "dependencySiteName";
	
	/**
	 * Parameter key for the source xpath, read from the dependency site's title.
	 */
	private static final String SOURCE_FIELD_XPATH = "sourceFieldXpath";
	
	/**
	 * Parameter key for the target xpath, written on the title being normalized.
	 */
	private static final String TARGET_FIELD_XPATH = "targetFieldXpath";
	
	/**
	 * Asset types accepted as the first xpath segment. hasParameterInvalid matches them
	 * case-sensitively, so "/title/..." is rejected even though the later lookups upper-case the
	 * segment.
	 */
	private static final List<String> SUPPORTED_ASSET_TYPES = Arrays.asList("PARENT", 
	                                                                        "PACKAGE",
	                                                                        "TITLE",
	                                                                        "MOVIE",
	                                                                        "PREVIEW",
	                                                                        "POSTER",
	                                                                        "DISPLAY",
	                                                                        "ENCRYPTED",
	                                                                        "BOXCOVER");
	
	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(COPY_FIELD_FROM_DEPENDENCY_SITE, locale);
	}	
	
	/**
	 * Declares the three string parameters that runRule reads back by the same keys.
	 */
	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		
		ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
		crp.add(new CustomRuleParameter(DEPENDENCY_SITE_NAME, "Dependency Site Name", CustomRuleParameter.ParameterDataType.STRING));		
		crp.add(new CustomRuleParameter(SOURCE_FIELD_XPATH, "Source Field XPath", CustomRuleParameter.ParameterDataType.STRING));
		crp.add(new CustomRuleParameter(TARGET_FIELD_XPATH, "Target Field Xpath", CustomRuleParameter.ParameterDataType.STRING));
		
		return crp;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		LOGGER.debug(String.format("Running rule %s for Title %s", COPY_FIELD_FROM_DEPENDENCY_SITE, title.getId()));
		RuleResults result = new RuleResults(title);
		
		final String dependencySiteName = (String)parameters.get(DEPENDENCY_SITE_NAME);
		final String sourceFieldXpath   = (String)parameters.get(SOURCE_FIELD_XPATH);
		final String targetFieldXpath   = (String)parameters.get(TARGET_FIELD_XPATH);
		
		// Validation runs first so the later split("/")[1] and [2] lookups on both xpaths find the
		// segments they index.
		if (hasParameterInvalid(sourceFieldXpath, targetFieldXpath)) {
		    return result;
		}
		
		Site dependencySite = SiteManagerHelper.getSiteManager().getSiteByName(dependencySiteName);
		if (dependencySite == null) {
            LOGGER.warn("The input dependency site doesn't exist");
            return result;
        }
		
        //Collect the dependency sites in the chain of the title's distribution site
        Set<Integer> dependencySitesInChain = new LinkedHashSet<>();
    
        // The chain is gathered from the site the current title is distributed to; the set is only
        // used for the membership test and the debug log.
        DistributionSite distributionSite = SiteManagerHelper.getSiteManager().getAssociatedDistributionSite(title.getId());
        SiteManagerHelper.getDependencySitesInChain(distributionSite, dependencySitesInChain);     
        LOGGER.debug(String.format("Get dependency sites in chain: %s.", dependencySitesInChain));
        
        Integer dependencySiteId = dependencySite.getId();
        // A site that exists but is not a dependency of this title's site is refused, so values
        // are only pulled along the dependency chain.
        if (!dependencySitesInChain.contains(dependencySiteId)) {
            LOGGER.warn(String.format("The current title: %s doesn't depend the on input dependency site: %s.", title.getId(), dependencySiteName));
            return result;
        }
		
        // The copy on the dependency site is found by the master title's id and the dependency
        // site's id, not by the current title's id.
        Long masterTitleId = SiteManagerHelper.getMasterTitle(title.getId()).getId();
        DistributionSiteTitle dependencyTitle = SiteManagerHelper.getSiteManager().getDistributionSiteTitle(masterTitleId, dependencySiteId);
        if (dependencyTitle == null) {
            LOGGER.warn("The dependency title doesn't exist.");
            return result;
        }
        
        // Guards the get(0) in getSourceXpathValue: the dependency title must own at least one
        // asset of the source type, e.g. "/MOVIE/..." needs a MOVIE asset.
        if (dependencyTitle.getTitle().getAssets(sourceFieldXpath.split("/")[1].toUpperCase()).isEmpty()) {
            LOGGER.warn(String.format("The dependency title doesn't have the source asset type of xpath: %s.", sourceFieldXpath));
            return result;
        }
        
        //Get the source field value from source asset type
        final String sourceFieldValue = getSourceXpathValue(dependencyTitle.getTitle(), sourceFieldXpath);
        LOGGER.debug(String.format("Get value: %s for source xpath: %s", sourceFieldValue, sourceFieldXpath));
        
        //Replace the target xpath value by the corresponding asset type
        replaceTargetXpathValue(title, targetFieldXpath, sourceFieldValue);
                
		// Set even when the source field was missing and an empty string was written.
		result.setModified(true);
		return result;
	}
	
	/**
	 * Strips the asset-type segment and reads the field from the first asset of that type. For
	 * "/TITLE/Fields/CustomFields/CustomField/AssetType/TechProfile", split gives ["", "TITLE",
	 * "Fields", ...]; indexOf("Fields") is 7, so the substring from 6 is
	 * "/Fields/CustomFields/CustomField/AssetType/TechProfile". A missing field yields "".
	 */
	private String getSourceXpathValue(Title title, final String sourceFieldXpath) {	    
	    //The input xpath is /<ASSET_TYPE>/<field xpath>; strip the leading asset type segment
	    String[] sourceFieldXpathArray = sourceFieldXpath.split("/");
	    String finalSourceXpath = sourceFieldXpath.substring(sourceFieldXpath.indexOf(sourceFieldXpathArray[2]) - 1);
	    
	    Asset sourceTitleAsset = title.getAssets(sourceFieldXpathArray[1].toUpperCase()).get(0);
	    
	    Field sourceField = sourceTitleAsset.getField(finalSourceXpath);
	    if (sourceField == null) {
	        return "";
	    } else {
	        return sourceField.getValue();
	    }	    
	}
	
    /**
     * Splits the xpath the same way as getSourceXpathValue and writes the value to the first asset
     * of the target type on the current title, overwriting what was there.
     */
    private void replaceTargetXpathValue(Title title, final String targetFieldXpath, final String sourceFieldValue) {
        String[] targetFieldXpathArray = targetFieldXpath.split("/");
        String finalTargetXpath = targetFieldXpath.substring(targetFieldXpath.indexOf(targetFieldXpathArray[2]) - 1);
        
        Asset targetTitleAsset = title.getAssets(targetFieldXpathArray[1].toUpperCase()).get(0);
        LOGGER.debug(String.format("Update value: %s to field: %s for asset: %s", sourceFieldValue, finalTargetXpath, targetTitleAsset));
        targetTitleAsset.updateFieldValue(finalTargetXpath, sourceFieldValue);
    }	
	
	/**
	 * Returns true, after a warning, when either xpath is malformed. An xpath must start with "/"
	 * so index 0 is empty and index 1 is the asset type: "/TITLE/Fields" passes, "TITLE/Fields"
	 * puts "Fields" at index 1 and is rejected as unsupported, and "/TITLE" has fewer than 3
	 * parts.
	 */
	private boolean hasParameterInvalid(final String sourceFieldXpath, final String targetFieldXpath) {	    
	    String[] sourceFieldXpathArray = sourceFieldXpath.split("/");
	    if (sourceFieldXpathArray.length < 3) {
	        LOGGER.warn(String.format("The input source field xpath: %s is not valid", sourceFieldXpath));
	        return true;
	    }	    
	    
	    if (!SUPPORTED_ASSET_TYPES.contains(sourceFieldXpathArray[1])) {
	        LOGGER.warn(String.format("The input source asset type: %s is not supported", sourceFieldXpathArray[1]));
            return true;	        
	    }
	    
	    String[] targetFieldXpathArray = targetFieldXpath.split("/");
	    if (targetFieldXpathArray.length < 3) {
            LOGGER.warn(String.format("The input target field xpath: %s is not valid", targetFieldXpath));
            return true;
        }
	    
	    if (!SUPPORTED_ASSET_TYPES.contains(targetFieldXpathArray[1])) {
            LOGGER.warn(String.format("The input target asset type: %s is not supported", targetFieldXpathArray[1]));
            return true;
        }
	    
	    return false;
    }	
}
