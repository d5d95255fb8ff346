/*
 * Removes, from a title's DISTRIBUTED_ASSETS property, the id:checksum entries that belong to the
 * title's own assets of chosen types, which are given as a comma-separated rule parameter. runRule
 * reads the parameter and the property, parses the property into a map keyed by asset id, and
 * drops each id that matches an asset of a listed type. It then rebuilds the string and writes it
 * back through the title manager found by JNDI lookup. The property is written, and the result
 * marked modified, only when at least one id was dropped.
 */
package com.ericsson.cms.customrules.support.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class RemoveDistributedAssetFromTitleProperties implements CustomNormalizationRule
{
    private static final String REMOVE_DISTRIBUTED_ASSET_FROM_TITLE_PROPERTIES = "RemoveDistributedAssetFromTitleProperties";
    private static final String ASSET_ID = "/Fields/Identifier/Id";
    private static final String REMOVE_ASSET_TYPE_LIST = "Remove_Asset_Type_List";
    private static final String PROPERTY_DISTRIBUTED_ASSETS = "DISTRIBUTED_ASSETS";

    private static final Logger logger = Logger.getLogger(RemoveDistributedAssetFromTitleProperties.class);

	@Override
    public String getName(Locale locale)
    {
		return NameLookup.lookupValue(REMOVE_DISTRIBUTED_ASSET_FROM_TITLE_PROPERTIES, locale);
	}

	@Override
    public List<CustomRuleParameter> getParameters(Locale locale)
    {
		ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
		crp.add(new CustomRuleParameter(REMOVE_ASSET_TYPE_LIST, "Remove Asset Type List", CustomRuleParameter.ParameterDataType.STRING));
		return crp;
	}

	@Override
    public RuleResults runRule(Map<String, Object> parameters, Title title)
    {
	    logger.info("Running rule: " + REMOVE_DISTRIBUTED_ASSET_FROM_TITLE_PROPERTIES + " for Title " +  title.getId());
		RuleResults result = new RuleResults(title);

		// check remove asset type list
		String assetTypeListToRemove = (String)parameters.get(REMOVE_ASSET_TYPE_LIST);
		// A missing or blank type list means there is nothing to remove, so the title is returned
		// unmodified without contacting the title manager.
		if (assetTypeListToRemove == null || assetTypeListToRemove.trim().isEmpty())
                return result;

		//read title distributed asset property
		String distributedAssets = getTitleManager().getProperty(title.getId(), PROPERTY_DISTRIBUTED_ASSETS);
		if (distributedAssets == null || distributedAssets.trim().isEmpty())
		    return result;

		// A duplicated asset id in the property keeps only its last checksum, because later puts
		// overwrite earlier ones.
		Map<String, String> assetIdChecksumPairs = getAssetIdChecksumPairs(distributedAssets);
		// title has no distributed asset
		if (assetIdChecksumPairs.size() == 0)
		    return result;

		// remove asset id(s) from assetIdChecksumPairs whose asset has asset type which is to be removed
		boolean needRemove = false;
		List<String> assetTypes = getAssetTypeList(assetTypeListToRemove);
		String assetId;
		for(String assetType : assetTypes)
		{
		    for(Asset asset : title.getAssets(assetType))
		    {
                // The asset's id is read from its identifier field and matched against the
                // property's ids by exact string equality.
                assetId = asset.getField(ASSET_ID).getValue();
                if (assetIdChecksumPairs.containsKey(assetId))
                {
	                needRemove = true;
	                // For example, with the property "a1:x;a2:y" and the type list "Trailer", a
	                // Trailer asset whose id is a2 leaves the map {a1=x}, and "a1:x" is written
	                // back.
	                assetIdChecksumPairs.remove(assetId);
                }
		    }
		}

        // rebuild distributed asset string and write back to title property
		if (needRemove)
		{
	        result.setModified(true);
	        String newDistributedAsset = generateDistributedAssetString(assetIdChecksumPairs);
	        // Removing every id writes an empty string rather than clearing the property, and the
	        // manager is looked up again here.
	        getTitleManager().setProperty(title.getId(), PROPERTY_DISTRIBUTED_ASSETS, newDistributedAsset);
		}

		return result;
	}

    private Map<String, String> getAssetIdChecksumPairs(String distributedAssets)
    {
        // Each ';'-separated entry must have the form id:checksum; an entry without ':' makes the
        // [1] index below throw, which aborts the rule.
        String[] assetIdChecksumProperty = distributedAssets.split(";");
        Map<String, String> assetIdChecksumPairs = new HashMap<String, String>();
        String assetId = "";
        String chkSum = "";
        for(String assetIdChksumPair : assetIdChecksumProperty)
        {
            assetId = assetIdChksumPair.split(":")[0];
            chkSum = assetIdChksumPair.split(":")[1];
            assetIdChecksumPairs.put(assetId, chkSum);
        }
        return assetIdChecksumPairs;
    }

    /**
     * Entries are split on "," and spaces around each type name are dropped, so "A, B" looks up
     * the types "A" and "B".
     */
    private List<String> getAssetTypeList(String assetTypeListToRemove)
    {
        String[] assetTypeArray = assetTypeListToRemove.trim().split("\\s*,\\s*");
        return Arrays.asList(assetTypeArray);
    }

	/**
	 * Entries come out in HashMap iteration order, so the rebuilt string may list the remaining
	 * ids in a different order than the original property.
	 */
	private String generateDistributedAssetString(Map<String, String> assetIdChecksumPairs)
	{
        final StringBuilder builder = new StringBuilder();
        // The separator starts empty and becomes ';' after the first entry, so the result has no
        // leading or trailing ';'.
        String seperator = "";
        for (Map.Entry<String, String> entry : assetIdChecksumPairs.entrySet())
        {
            builder.append(seperator);
            builder.append(entry.getKey()).append(":").append(entry.getValue());
            seperator = ";";
        }
        return builder.toString();
    }

    /**
     * The service is looked up anew on every call, and a NamingException becomes an unchecked
     * RuntimeException that propagates out of runRule.
     */
    protected ITitleManager getTitleManager()
    {
        ITitleManager service = null;
        try
        {
            service = (ITitleManager)InitialContext.doLookup("cms/TitleManagerProxy/local");
            return service;
        }
        catch (NamingException e)
        {
            String msg = "Failed to lookup the Title Manager service(cms/TitleManagerProxy/local).";
            throw new RuntimeException(msg);
        }
    }
}
