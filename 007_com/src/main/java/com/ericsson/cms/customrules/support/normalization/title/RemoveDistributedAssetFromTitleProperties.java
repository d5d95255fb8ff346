package com.ericsson.cms.customrules.support.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Drops entries from the title's DISTRIBUTED_ASSETS property whose asset ids belong to assets of
 * the configured types. The property holds id:checksum pairs joined by ";".
 */
public class RemoveDistributedAssetFromTitleProperties implements CustomNormalizationRule  {

	private final static String REMOVE_DISTRIBUTED_ASSET_FROM_TITLE_PROPERTIES = "RemoveDistributedAssetFromTitleProperties";
	private final static String ASSET_ID = "/Fields/Identifier/Id";
	private final static String REMOVE_ASSET_TYPE_LIST = "Remove_Asset_Type_List";
	private final static String PROPERTY_DISTRIBUTED_ASSETS = "DISTRIBUTED_ASSETS";

	private static final Logger logger = Logger.getLogger(RemoveDistributedAssetFromTitleProperties.class);

	
	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(REMOVE_DISTRIBUTED_ASSET_FROM_TITLE_PROPERTIES, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		ArrayList<CustomRuleParameter> crp= new ArrayList<CustomRuleParameter>();
		
		//Add parameter to the rule.
		crp.add(new CustomRuleParameter(REMOVE_ASSET_TYPE_LIST, "Remove Asset Type List",
				CustomRuleParameter.ParameterDataType.STRING));		
		return crp;
	}

	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: RemoveDistributedAssetFromTitleProperties for Title " + title.getId());
		RuleResults result = new  RuleResults(title);
		String assetTypeListToRemove = (String)parameters.get(REMOVE_ASSET_TYPE_LIST);
		
		//If no asset type list is passed by user , then do not do any thing
		if(assetTypeListToRemove==null || assetTypeListToRemove.trim().isEmpty()){
			return result;
		}
		
		String distributedAssets=getTitleManager().getProperty(title.getId(), PROPERTY_DISTRIBUTED_ASSETS);
		
		//If the distributed assets property is null or empty then simply return.
		if(distributedAssets==null || distributedAssets.trim().isEmpty()){
			return result;
		}
		
		//Get the asset id - checksum pairs from the property.
		Map<String,String> assetIdChecksumPairs=getAssetIdChecksumPairs(distributedAssets);
		
		// No parsed pairs means nothing can be removed.
		if(assetIdChecksumPairs.size() == 0)
		{
		    return result;
		}
		
		boolean needRemove = false;
		//Form the list of asset types to be removed from title.
		List<String> assetTypes=getAssetTypeList(assetTypeListToRemove);
		
		
		// Types are split on "," and spaces around each type name are dropped.
		for(String assetType : assetTypes){
			for(Asset asset:title.getAssets(assetType)){
				String assetId = asset.getField(ASSET_ID).getValue();
				if(assetIdChecksumPairs.containsKey(assetId)){
					needRemove = true;
					//Remove the asset id and checksum pair from the Map
					assetIdChecksumPairs.remove(assetId);
				}
			}
		}
		
		//If any asset id and its distributed checksum pair has been removed, then modify the distributed assets
		//property of the title
		if(needRemove){
			result.setModified(true);	
			String newDistributedAsset=generateDistributedAssetString(assetIdChecksumPairs);			
			getTitleManager().setProperty(title.getId(), PROPERTY_DISTRIBUTED_ASSETS, newDistributedAsset);
		}
		return result;
	}

	/**
	 * Takes the distributed assets property and creates the map of asset ids with their checksums
	 * @param distributedAssets
	 * @return assetIdChecksumPairs
	 */
	private Map<String, String> getAssetIdChecksumPairs(String distributedAssets) {

		//Distributed asset id - checksum pairs are separated by semi colon(;)
		String[] assetIdChecksumProperty = distributedAssets.split(";");
		//We are storing the asset id->checksum pairs in a hash map
		Map<String,String> assetIdChecksumPairs = new HashMap<String,String>();
		
		// For "a1:c1;a2:c2" the map holds a1->c1 and a2->c2. A pair with no ":" throws
		// ArrayIndexOutOfBoundsException, and a repeated id keeps its last checksum.
		String assetId = "",chkSum = "";
		for(String assetIdChksumPair:assetIdChecksumProperty){
			assetId= assetIdChksumPair.split(":")[0];
			chkSum = assetIdChksumPair.split(":")[1];
			assetIdChecksumPairs.put(assetId, chkSum);
		}
		return assetIdChecksumPairs;
	}

	/**
	 * This breaks the comma separated asset type list into individual asset types and returns it in the list format
	 * @param assetTypeListToRemove
	 * @return list of asset Types
	 */
	private List<String> getAssetTypeList(String assetTypeListToRemove){
		//comma separated asset types are in this string.
		String[] assetTypeArray = assetTypeListToRemove.trim().split("\\s*,\\s*");
		return Arrays.asList(assetTypeArray);
	}	
	
	/**
	 * Generates the DISTRIBUTED_ASSETS property of the title
	 * @param assetIdChecksumPairs
	 * @return the property value
	 */
	private String generateDistributedAssetString(Map<String,String> assetIdChecksumPairs){
		
		StringBuilder builder = new StringBuilder();
		//separator should be ";" to use to separate different asset id - checksum pairs
		String separator="";
		// The output order follows HashMap iteration, so it may differ from the order of the
		// stored property.
		for(Map.Entry<String, String> entry:assetIdChecksumPairs.entrySet()){
			builder.append(separator);
			builder.append(entry.getKey()).append(":").append(entry.getValue());
			separator=";";
		}
		return builder.toString();
	}
	
	/**
	 * Returns the title manager
	 * @return title manager service
	 */
	protected ITitleManager getTitleManager() {
		
		ITitleManager service = null;
		// A new lookup is done on each call; subclasses may override this to supply another
		// manager.
		service = (ITitleManager) InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
		return service;
	}

	
}
