/*
 * Converts a title's asset tree into an ADI3 XML document and extracts identifiers for the "CL3_0"
 * spec, building on SingleTitleNewSpecHandler. Before the inherited conversion runs,
 * convertAssetToXMLDocument adds temporary fields to the asset tree: referenced-title ids,
 * regrouped categories, and TimeCode value and id children. It removes them once the DOM exists.
 * It then edits the DOM in two ways: it fills attributes on existing SegmentRef elements for
 * titles that reference other titles, and it replaces SegmentRefID placeholders with SegmentRef
 * elements built from asset-list entries. Services are looked up through InjectionUtil on every
 * use, and class-wide merging settings are read once from cl3_0.properties.
 */
package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleNewSpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Specification handler for the CableLabs ADI3 (CL3_0) spec
 */

public class CL3_0SpecHandler extends SingleTitleNewSpecHandler
{
    /**
     * Static because the static initializer and the static confirmUnparsableDueToInvalidValue also
     * log through it.
     */
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(CL3_0SpecHandler.class));

    /**
     * Root element name handed to the superclass through rootElementName in the constructor.
     */
    private static final String ADI_ROOTELEMENT_NAME = "ADI3";
    /**
     * The value of a field at this path is parsed as a numeric asset-list id, and that list's
     * entries are expanded into SegmentRef elements.
     */
    private static final String FIELDS_VOD_PLAYLIST_ID = "/Fields/VodPlaylistId";
    private static final String PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";
    /**
     * Read from referenced titles, both as search columns in injectRefTitleIdFields and when
     * building a SegmentRef uriId.
     */
    private static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";
    private static final String DURATION_XPATH = "/Fields/Duration/Duration";
    /**
     * Paths of the temporary fields that carry the referenced titles' ids on the root asset during
     * conversion.
     */
    private static final String REFTIITLE_PROVIDER_ID_XPATH = "/Fields/TitleGroup/ProviderInfo/Identifier/Id";
    private static final String REFTIITLE_ASSET_ID_XPATH = "/Fields/TitleGroup/Identifier/Id";
    /**
     * The four TimeCode paths whose fields get temporary /Value and /Identifier/Id children from
     * prepAssetforSignalGroup.
     */
    private static final String TIMECODE1_XPATH = "/Fields/Avails/Avail/TimeCodeOne";
    private static final String TIMECODE2_XPATH = "/Fields/Avails/Avail/TimeCodeTwo";
    private static final String TIMECODE3_XPATH = "/Fields/Avails/Avail/TimeCodeThree";
    private static final String TIMECODE4_XPATH = "/Fields/Avails/Avail/TimeCodeFour";
    private static final String TIMECODE_VALUE = "/Value";
    private static final String TIMECODE_ID = "/Identifier/Id";
    
    /**
     * Lookup names passed to InjectionUtil.injectInstance.
     */
    private static final String ASSETLIST_MANAGER_SERVICE = "cms/AssetListManager/local";
    private static final String TITLE_SEARCH_SERVICE = "cms/TitleSearchServiceProxy/local";

    /**
     * Known tokens for rollsRestricted and contentRestricted metadata. Any other token is written
     * with a "private:" prefix. Matching is case-sensitive after trimming.
     */
    private static final String[] ROLLS_RESTRICTED_VALUES = {
        "PRE_ROLLS", "MID_ROLLS", "POST_ROLLS"
    };

    private static final String[] CONTENT_RESTRICTED_VALUES = {
        "AUDIO", "VIDEO", "CAPTION"
    };

    /**
     * Namespace and prefix for the extension elements created with createElementNS. The prefixed
     * names are also what getElementsByTagName searches for, so the prefix must match the one used
     * in the generated document.
     */
    private static final String ERICSSON_NS_URI = "http://www.ericsson.com/namespaces/metadata/xsd/COD/1";
    private static final String ERICSSON_PREFIX = "ericsson:";

    /**
     * Namespace and prefix for the TrickModeExclusion elements nested in TrickModesRestricted.
     */
    private static final String ADI3_CORE_NS_URI = "http://www.cablelabs.com/namespaces/metadata/xsd/core/1";
    private static final String ADI3_CORE_PREFIX = "core:";

    /**
     * CATEGORY_XPATH is read from TITLE assets. The three CategoriesTmp paths name the temporary
     * regrouped fields. The Text, Market and SortPriority names serve both as child node names and
     * as keys in the category map.
     */
    private static final String CATEGORY_XPATH = "/Fields/Categories/Category";
    private static final String CATEGORY_TEXT = "Text";
    private static final String CATEGORY_MARKET = "Market";
    private static final String CATEGORY_SORT_PRIORITY = "SortPriority";
    /**
     * Used both as the occurrence number for FieldTreeNode.getNode lookups and as a fixed entry in
     * category field indices.
     */
    private static final Integer INDICATOR = 1;
    private static final String CATEGORY_TMP_TEXT_XPATH = "/Fields/CategoriesTmp/Category/Text";
    private static final String CATEGORY_TMP_MARKET_XPATH = "/Fields/CategoriesTmp/Category/Market";
    private static final String CATEGORY_TMP_SORT_PRIORITY_XPATH = "/Fields/CategoriesTmp/Category/SortPriority";

    /**
     * Defaults apply when cl3_0.properties is absent or lacks the keys: no retention, and MOVIE as
     * the only retained type. Only the static initializer writes these.
     */
    private static boolean retainDerivedAssets = false;
    private static String[] retainedAssetTypeList = new String[] {AssetType.MOVIE.name()};
    /**
     * A retained type goes through mergeOldAsset only when it is also in this fixed list. Retained
     * types outside it still use the inherited merge.
     */
    private static final String[] allowedAssetTypeList = new String[]
    {
        AssetType.MOVIE.name(),
        AssetType.PREVIEW.name(),
        AssetType.POSTER.name(),
        AssetType.BOXCOVER.name(),
        AssetType.ENCRYPTED.name()
    };

    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    
    /**
     * Used as element and attribute names, and also as metadata keys read from asset-list entries.
     */
    private static final String TRICK_MODE_EXCLUSION = "TrickModeExclusion";
    private static final String START_NPT = "startNPT";
    private static final String END_NPT = "endNPT";
    private static final String SEGMENT_ID = "segmentID";

    /**
     * Runs once at class load. A missing resource leaves the defaults in place. A read failure
     * throws IllegalStateException, which fails class initialization. A failure to close the
     * stream is only logged.
     */
    static
    {
        Properties config = new Properties();
        InputStream fileStream = CL3_0SpecHandler.class.getResourceAsStream("/cl3_0.properties");
        if (fileStream != null)
        {
            try
            {
                config.load(fileStream);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
            finally
            {
                try
                {
                    fileStream.close();
                }
                catch (IOException e)
                {
                    logger.debug("Could not close cl3_0.properties: " + e.getMessage());
                }
            }

            String retainAssetsFlag = config.getProperty("cl3_0.retainDerivedAssets");
            if (retainAssetsFlag != null)
            {
                // Compared case-insensitively, so "TRUE" or "True" enables retention. Any other
                // value, such as "yes", leaves it false.
                if ("true".compareToIgnoreCase(retainAssetsFlag) == 0)
                {
                    retainDerivedAssets = true;
                }
            }

            String assetTypes = config.getProperty("cl3_0.assetTypesToRetain");
            // Uppercased before splitting so entries match AssetType names; for example "movie ,
            // preview" gives MOVIE and PREVIEW. An empty value keeps the default list.
            if (assetTypes != null && assetTypes.length() > 0)
            {
                // split the string on commas, ignoring spaces around them
                retainedAssetTypeList = assetTypes.toUpperCase().split("( *),( *)");
            }
        }
    }

    /**
     * Sets the inherited alias and rootElementName that identify this spec to the superclass.
     */
    public CL3_0SpecHandler()
    {
        alias = "CL3_0";
        rootElementName = ADI_ROOTELEMENT_NAME;
    }

    /**
     * Builds an identifier whose map holds, for each key of its TTV paths, the value of the
     * asset's first field at that path. A path with no field leaves its key out of the map rather
     * than mapping it to null.
     */
    public IIdentifier extractId(Asset asset)
    {
        CL3_0_Identifier id = new CL3_0_Identifier();
        id.setSearchService(getSearchService());
        id.setMappingResourceUrl(getMappingResourceUrl());

        Map<String, String> idXPaths = id.getTTVPaths();
        Map<String, String> idValues = new HashMap<String, String>();

        Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, String> entry = iter.next();

            Field f = asset.getFirstField(entry.getValue());
            if (f != null)
            {
                idValues.put(entry.getKey(), f.getValue());
            }
        }

        id.setSpecIdentifiers(idValues);
        return id;
    }

    /**
     * Returns an identifier wired with the handler's search service and mapping resource, but with
     * no spec identifiers set.
     */
    public IdentifierBase getIdentifier()
    {
        CL3_0_Identifier identifier = new CL3_0_Identifier();
        identifier.setSearchService(searchService);
        identifier.setMappingResourceUrl(mappingResourceUrl);
        return identifier;
    }

    /**
     * Returns true only when retention is enabled in cl3_0.properties and the type is listed. With
     * the defaults, nothing is retained. With retention on and the default list, only MOVIE
     * returns true here. Everything else defers to the superclass.
     */
    @Override
    protected boolean requireSpecSpecificMerging(String assetType)
    {
        if (retainDerivedAssets && Arrays.asList(retainedAssetTypeList).contains(assetType))
        {
            return true;
        }

        return super.requireSpecSpecificMerging(assetType);
    }

    @Override
    protected void specSpecificMergingNoSave(Asset newAsset, Relation oldRelation, Asset oldTargetAsset)
    {
        // Both lists must contain the old asset's type. For example, a type listed in
        // cl3_0.properties but missing from allowedAssetTypeList, such as TITLE, falls through to
        // the inherited merge.
        if (Arrays.asList(retainedAssetTypeList).contains(oldTargetAsset.getType()) &&
            Arrays.asList(allowedAssetTypeList).contains(oldTargetAsset.getType()))
        {
            mergeOldAsset(newAsset, oldTargetAsset);
        }
        else
        {
            super.specSpecificMergingNoSave(newAsset, oldRelation, oldTargetAsset);
        }
        logger.debug(newAsset);
    }

    /**
     * When findAsset locates the old asset's counterpart among newAsset's direct children,
     * mergeRecursively combines the two. Otherwise a copy of the old subtree is attached to
     * newAsset as a new child.
     */
    private void mergeOldAsset(Asset newAsset, Asset oldTargetAsset)
    {
        Asset newTargetAsset = findAsset(oldTargetAsset, newAsset.getImmediateChildren());
        if (newTargetAsset != null)
        {
            logger.debug("Asset " + newTargetAsset.getAssetType() + ", " + newTargetAsset.getTTVId() + " is exists");
            mergeRecursively(newTargetAsset, oldTargetAsset);
        }
        else
        {
            // this relationship in the new title does not exist - just add it
            newAsset.addChild(copyAssetTree(oldTargetAsset));
        }
    }

    /**
     * The order of steps matters. Temporary fields must be on the asset tree before
     * super.convertAssetToXMLDocument reads them, and they are removed once the DOM is built. A
     * failure fetching referenced titles is logged and treated as none. A failure in
     * getIDByAssetID, which sits outside the try, propagates. DOM edits for referenced titles run
     * before the playlist expansion.
     */
    @Override
    public Document convertAssetToXMLDocument(Asset rootAsset) throws TranslationException {

    	List<Long> refTitleIds = null;
    	// A null title id skips the referenced-title lookup, so no SegmentRef attributes are
    	// filled below.
    	Long titleId = getTitleManager().getIDByAssetID(rootAsset.getId());
    	try{
        	if(titleId != null){
        		refTitleIds = getTitleManager().getReferencedTitleIdsFromOffer(titleId);
        	}
    	} catch (Exception e) {
    		logger.error("Error getting referenced titles from asset :" + e.getMessage(), e);
    	}

		// An empty list injects nothing. A non-null empty list still reaches the SegmentRef step
		// below, which then touches no nodes.
		if (refTitleIds != null && !refTitleIds.isEmpty()) {
			injectRefTitleIdFields(rootAsset, refTitleIds);
		}
		// add the category fields temporarily if any exist
    	Map<String, Map<String, Object>> mapCat = generateCategoryMap(rootAsset);
    	if(mapCat != null && !mapCat.isEmpty()){
    		injectCategoryTmpFields(rootAsset, mapCat);
    	}
    	
    	// Adds TimeCode child fields to the first MOVIE asset, and only for the duration of the
    	// inherited conversion.
    	prepAssetforSignalGroup(rootAsset);
        Document doc = super.convertAssetToXMLDocument(rootAsset);
        cleanupAssetFromSignalGroup(rootAsset);
		// Referenced-title fields are removed only in the case where they could have been
		// injected.
		if (refTitleIds != null) {
			mergeSegmentGroupAssetsToXMLDocumentForSeason(doc, refTitleIds);
			//remove the temporary referenced title id fields
			removeRefTitleIdFields(rootAsset);
		}
		//remove the temporary fields
    	if(mapCat != null && !mapCat.isEmpty()){
    		removeCategoryTmpFields(rootAsset);
    	}
        
    	// Collects VodPlaylistId values from every asset in the tree; each value names an asset
    	// list whose entries become SegmentRef elements.
    	List<String> titleListIds = new ArrayList<>();
        List<Asset> assets = rootAsset.getAllAssets(false);
        
        // Duplicate playlist ids are kept, so the same list can be fetched more than once.
        for(Asset asset: assets) {
        	Field field = asset.getFirstField(FIELDS_VOD_PLAYLIST_ID);
        	if (field != null){
        		titleListIds.add(field.getValue());
        	}
        }
        
        if(!titleListIds.isEmpty()){
        	doc = mergeSegmentGroupAssetsToXMLDocument(doc, titleListIds);
        }
        return doc;
    }

	/**
	 * Pairs the i-th SegmentRef element in document order with the i-th referenced title id. For
	 * each pair it loads the title, reads the TITLE asset's Duration, and sets startNPT "0",
	 * endNPT, runtime and a 1-based position. Example: Duration "00:45:00" gives 2700 seconds,
	 * endNPT "2700.000000" and runtime "PT0H45M0S". Ids beyond the number of SegmentRef elements
	 * are ignored.
	 */
	private Document mergeSegmentGroupAssetsToXMLDocumentForSeason(Document doc, List<Long> refTitleIds)
			throws TranslationException {
		NodeList segmentRefNodes = doc.getElementsByTagName(ERICSSON_PREFIX + "SegmentRef");
		// if this Season has Segment(s)
		int position = 1;
		// Locale.ROOT keeps "." as the decimal separator whatever the default locale is.
		DecimalFormat df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
		for(int i=0; i<refTitleIds.size(); i++){
			Node segmentNode = segmentRefNodes.item(i);			
			if(segmentNode != null){
				Title title = getTitleManager().get(refTitleIds.get(i));
				// Each referenced title must have at least one TITLE asset; otherwise get(0)
				// throws.
				Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
				String strDuration = "";
			    List<Field> fieldList = titleAsset.getFields(DURATION_XPATH);
			    if (fieldList != null && !fieldList.isEmpty())
			    {
			    	strDuration = fieldList.get(0).getValue();
			    }
			    // A missing Duration leaves "", which durationToSecs turns into 0.
			    long duration = durationToSecs(strDuration);
				((Element) segmentNode).setAttribute(START_NPT, "0");
				((Element) segmentNode).setAttribute(END_NPT, df.format(duration));
				((Element) segmentNode).setAttribute("runtime", secondsToDuration(duration));
				((Element) segmentNode).setAttribute("position", String.valueOf(position));
			}
			// Incremented even when no element is paired, so position always equals index plus
			// one.
			position++;
		}
		return doc;
	}

	/**
	 * Replaces each SegmentRefID placeholder under an Asset element with one SegmentRef per entry
	 * in the matching asset list, numbered from 1 in list order. Each SegmentRef gets a uriId from
	 * the entry title's provider and asset ids, a segmentID, NPT and runtime attributes, and
	 * optional child elements for display, resume, trick-mode and usage-control metadata. An entry
	 * pointing at an asset other than PACKAGE, MOVIE or TITLE aborts with TranslationException.
	 */
	private Document mergeSegmentGroupAssetsToXMLDocument(Document doc, List<String>  titleListIds) throws TranslationException {
		
        // Load the asset lists for the given playlist ids
		List<AssetList> assetLists = new ArrayList<AssetList>();
		// Non-numeric ids such as "abc" are skipped silently. Each numeric id triggers its own
		// service lookup and fetch.
		for(String idStr : titleListIds){
			long id = 0;
			try{
				id = Long.parseLong(idStr);
			} catch(NumberFormatException nfe){
				continue;
			}
			assetLists.add(getAssetListManagerService().get(id));
		}

		NodeList segmentNodes = null;
		segmentNodes = doc.getElementsByTagName("Asset");
		
		for (int i=0; i < segmentNodes.getLength(); i++) {		
			Node parent = segmentNodes.item(i);
			// Only the first SegmentRefID under each Asset element is handled. Its PlaylistId
			// attribute selects the list, and the placeholder itself is removed.
			Node segmentNode = ((Element) parent).getElementsByTagName(ERICSSON_PREFIX + "SegmentRefID").item(0); 		 			
			if(segmentNode != null){
				String idStr = segmentNode.getAttributes().getNamedItem("PlaylistId").getTextContent();
				parent.removeChild(segmentNode);
				long id =  Long.parseLong(idStr);
				
				AssetList list = null;
				// The loop has no break, so with duplicate ids in assetLists the last match wins.
				// A PlaylistId with no loaded list adds nothing.
				for(AssetList al : assetLists){
					if(id == al.getId()){
						list = al;
					}
				}
	            if (list != null)
	            {
	            	List<AssetListAssetMap> listAssets = list.getAssetsMap();
	                int position = 1;						
					for(AssetListAssetMap alam : listAssets) {
	    				long assetId = alam.getAssetId();
	    				Asset asset = alam.getTitle().getAsset(assetId);
	    				String assetType = asset.getAssetType();
	    				List<String> assetTypeList = new ArrayList<String>();
	    				// PACKAGE and MOVIE entries are swapped for the title's first TITLE asset,
	    				// so the ids below always come from the TITLE level.
	    				if (assetType.equals(AssetType.PACKAGE.name()) || assetType.equals(AssetType.MOVIE.name())){
	    					Asset titleAsset = alam.getTitle().getAssets(AssetType.TITLE.name()).get(0);
	    					assetType = titleAsset.getAssetType();
	    					asset = titleAsset;
	    				} else if(!assetType.equals(AssetType.TITLE.name())){	    						    					
	    					throw new TranslationException( "Segment references an invalid asset type; Only Package, Title, and Movie assets are allowed.", new Throwable());
	    				}
	    				assetTypeList.add(assetType);
	    				// assetTypeList holds the single resolved type, which here is always
	    				// TITLE, and restricts the field search to it.
	    				List<Field> providerIdList = asset.getAllFieldsForXpath(assetTypeList, PROVIDER_ID_XPATH);
	    				String providerIdValue = "";
	    				if (providerIdList != null && !providerIdList.isEmpty())
	    				{
	    					providerIdValue = providerIdList.get(0).getValue();
	    				}
	    				List<Field> assetIdList = asset.getAllFieldsForXpath(assetTypeList, ASSET_ID_XPATH);
	    				String assetIdValue = "";
	    				if (assetIdList != null && !assetIdList.isEmpty())
	    				{
	    					assetIdValue = assetIdList.get(0).getValue();
	    				}
	    				
				        // Duration is read from the title's TITLE asset, whatever asset the entry
				        // itself points at.
				        String strDuration = "";
					    Asset titleAsset = alam.getTitle().getAssets(AssetType.TITLE.name()).get(0);
					    List<Field> fieldList = titleAsset.getAllFieldsForXpath(assetTypeList, DURATION_XPATH);
					    if (fieldList != null && !fieldList.isEmpty())
					    {
					    	strDuration = fieldList.get(0).getValue();
					    }					
						
						Element segment = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "SegmentRef");
				        // Example: provider id "P1" and asset id "A1" give "P1/ContentGroup/A1". A
				        // missing id leaves that part empty, as in "P1/ContentGroup/".
				        segment.setAttribute("uriId", providerIdValue + "/ContentGroup/" + assetIdValue);
				        segment.setAttribute("position", Integer.toString(position));
			         	// check for a saved Segment ID in the Asset metadata; if none exists, 
						// use the default value of segment_(number)
			        	AssetListElementMetadata segmentId = alam.getAssetListElementMetadata(SEGMENT_ID);
						// Without a non-empty saved id, the default is "segment_" plus the 1-based
						// position; for example, the third entry gets "segment_3".
						if (segmentId != null && segmentId.getStringValue() != null && !segmentId.getStringValue().equals("")) {
				        	segment.setAttribute(SEGMENT_ID, segmentId.getStringValue());
						} else {
				        	segment.setAttribute(SEGMENT_ID, "segment_" + position);
						}
						position++;			
						// NPT metadata holds milliseconds. The attribute keeps the fraction by
						// dividing by 1000.0, while startnpt and endnpt keep whole seconds by
						// integer division for the runtime. Example: a startNPT of 15500 gives the
						// attribute "15.500000" and startnpt 15.
						long startnpt = 0;
						long endnpt = 0;
                        DecimalFormat df = new DecimalFormat("#.000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
						// check for startNPT
			        	AssetListElementMetadata startNpt = alam.getAssetListElementMetadata(START_NPT);
						if (startNpt != null && startNpt.getIntegerValue() != null) {
							startnpt = startNpt.getIntegerValue()/1000;
				        	segment.setAttribute(START_NPT, df.format(startNpt.getIntegerValue() / 1000.0));
						}
						// check for endNPT
			        	AssetListElementMetadata endNpt = alam.getAssetListElementMetadata(END_NPT);
						if (endNpt != null && endNpt.getIntegerValue() != null) {
							endnpt = endNpt.getIntegerValue()/1000;
				        	segment.setAttribute(END_NPT, df.format(endNpt.getIntegerValue() / 1000.0));
						}
                        // A positive title duration fills in endnpt when it is unset and caps it
                        // when it exceeds the duration. Example: no endNPT, startNPT 15000,
                        // Duration "00:10:00" gives endnpt 600 and runtime 585, written
                        // "PT0H9M45S". The endNPT attribute already written is not changed by this
                        // step. With a zero duration, endnpt stays as given.
                        long duration = durationToSecs(strDuration);
                        if (duration > 0) {
                            if (endnpt == 0 || endnpt > duration) {
                                endnpt = duration;
                            }
                        }
						long runtime = (endnpt - startnpt);
						segment.setAttribute("runtime", secondsToDuration(runtime));
			        	// Exactly "OPTIONAL" gives optional="true", and any other non-empty value
			        	// gives "false". An absent or empty value writes no attribute.
			        	AssetListElementMetadata usage = alam.getAssetListElementMetadata("usage");
						if (usage != null && usage.getStringValue() != null && !usage.getStringValue().equals("")) {
	                		if (usage.getStringValue().equals("OPTIONAL")) {
						        segment.setAttribute("optional", "true");
	                		} else {
						        segment.setAttribute("optional", "false");
	                		}
						} 
			        	AssetListElementMetadata displayRestricted = alam.getAssetListElementMetadata("displayRestricted");
						if (displayRestricted != null && displayRestricted.getStringValue() != null && !displayRestricted.getStringValue().equals("")) {
					        Element displayAsset = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "DisplayType");
					        displayAsset.setTextContent(displayRestricted.getStringValue());
					        segment.appendChild(displayAsset);
						} 
						
			        	AssetListElementMetadata isResumeEnabled = alam.getAssetListElementMetadata("IsResumeEnabled");
						if (isResumeEnabled != null && isResumeEnabled.getStringValue() != null && !isResumeEnabled.getStringValue().equals("")) {
					        Element e = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "IsResumeEnabled");
					        e.setTextContent(isResumeEnabled.getStringValue());
					        segment.appendChild(e);
						} 
						
			        	AssetListElementMetadata trickModeRestricted = alam.getAssetListElementMetadata("trickModeRestricted");
						if (trickModeRestricted != null && trickModeRestricted.getStringValue() != null && !trickModeRestricted.getStringValue().equals("")) {
	                		Element e = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "TrickModesRestricted");
	                		// The value is uppercased and checked by substring. For example,
	                		// "ff,pause" adds a forward trick exclusion with scale "0.0,100" and a
	                		// pause exclusion. A value matching none of FF, RW or PAUSE still
	                		// appends an empty TrickModesRestricted element.
	                		String trickModes = trickModeRestricted.getStringValue().toUpperCase();
	                		if (trickModes.contains("FF")) {
	                			Element tme = doc.createElementNS(ADI3_CORE_NS_URI, ADI3_CORE_PREFIX + TRICK_MODE_EXCLUSION);
	                			tme.setAttribute("type", "trick");
	                			tme.setAttribute("scale", "0.0,100");
	                			e.appendChild(tme);
	                		}
	                		if (trickModes.contains("RW")) {
	                			Element tme = doc.createElementNS(ADI3_CORE_NS_URI, ADI3_CORE_PREFIX + TRICK_MODE_EXCLUSION);
	                			tme.setAttribute("type", "trick");
	                			tme.setAttribute("scale", "-100,0.0");
	                			e.appendChild(tme);
	                		}
	                		if (trickModes.contains("PAUSE")) {
	                			Element tme = doc.createElementNS(ADI3_CORE_NS_URI, ADI3_CORE_PREFIX + TRICK_MODE_EXCLUSION);
	                			tme.setAttribute("type", "pause");
	                			e.appendChild(tme);
	                		}
	                        segment.appendChild(e);
						}
						
				        // Children are added only for metadata that is present, and the container
				        // is attached only if it ends up non-empty.
				        Element usageControlInfo = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "UsageControlInfo");	
				        
				        // process OnDiskStartDate, OnDiskStartTime, OnDiskEndDate, and OnDiskEndTime
			        	AssetListElementMetadata onDiskWindowStartDate = alam.getAssetListElementMetadata("OnDiskWindowStartDate");
			        	AssetListElementMetadata onDiskWindowStartTime = alam.getAssetListElementMetadata("OnDiskWindowStartTime");
						// Written as the date text, then "T", then the time text (00:00:00 when
						// the time is absent or empty), then "Z". A time without a date writes
						// nothing.
						if (onDiskWindowStartDate != null && onDiskWindowStartDate.getStringValue() != null && !onDiskWindowStartDate.getStringValue().equals("")) {
							String timeStr = "00:00:00";
			        		if (onDiskWindowStartTime != null && onDiskWindowStartTime.getStringValue() != null && !onDiskWindowStartTime.getStringValue().equals("")) {
			        			timeStr = onDiskWindowStartTime.getStringValue();
			        		}
					        Element e = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "OnDiskWindowStart");
					        e.setTextContent(onDiskWindowStartDate.getStringValue() + "T" + timeStr + "Z");
					        usageControlInfo.appendChild(e);
						} 
			        	AssetListElementMetadata onDiskWindowEndDate = alam.getAssetListElementMetadata("OnDiskWindowEndDate");
			        	AssetListElementMetadata onDiskWindowEndTime = alam.getAssetListElementMetadata("OnDiskWindowEndTime");
						if (onDiskWindowEndDate != null && onDiskWindowEndDate.getStringValue() != null && !onDiskWindowEndDate.getStringValue().equals("")) {
							String timeStr = "00:00:00";
			        		if (onDiskWindowEndTime != null && onDiskWindowEndTime.getStringValue() != null && !onDiskWindowEndTime.getStringValue().equals("")) {
			        			timeStr = onDiskWindowEndTime.getStringValue();
			        		}
					        Element e = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "OnDiskWindowEnd");
					        e.setTextContent(onDiskWindowEndDate.getStringValue() + "T" + timeStr  +  "Z");
					        usageControlInfo.appendChild(e);
						} 
						
				        // onDiskMinDuration
			        	AssetListElementMetadata onDiskMinDuration = alam.getAssetListElementMetadata("OnDiskMinDuration");
						// Integer minutes become an ISO 8601 duration; for example, 90 gives
						// "PT90M".
						if (onDiskMinDuration != null && onDiskMinDuration.getIntegerValue() != null) {
					        Element e = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "OnDiskMinDuration");
					        e.setTextContent("PT" + onDiskMinDuration.getIntegerValue() + "M");
					        usageControlInfo.appendChild(e);
						} 
						
				        // onDiskMaxDuration
			        	AssetListElementMetadata onDiskMaxDuration = alam.getAssetListElementMetadata("OnDiskMaxDuration");
						if (onDiskMaxDuration != null && onDiskMaxDuration.getIntegerValue() != null) {
					        Element e = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "OnDiskMaxDuration");
					        e.setTextContent("PT" + onDiskMaxDuration.getIntegerValue() + "M");
					        usageControlInfo.appendChild(e);
						}
						
				        // onDiskMaxDurationAfterView
			        	AssetListElementMetadata onDiskMaxDurationAfterView = alam.getAssetListElementMetadata("OnDiskMaxDurationAfterView");
						if (onDiskMaxDurationAfterView != null && onDiskMaxDurationAfterView.getIntegerValue() != null) {
					        Element e = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "OnDiskMaxDurationAfterView");
					        e.setTextContent("PT" + onDiskMaxDurationAfterView.getIntegerValue() + "M");
					        usageControlInfo.appendChild(e);
						}
				        
				    	// rollsRestricted values that are not one of the known values
				    	// get the "private:" prefix before being inserted inside the element tag
				    	AssetListElementMetadata rollsRestricted = alam.getAssetListElementMetadata("rollsRestricted");
						if (rollsRestricted != null && rollsRestricted.getStringValue() != null && !rollsRestricted.getStringValue().equals("")) {
							// Each comma-separated token becomes its own RollsRestricted element.
							// For example, "PRE_ROLLS, custom" yields "PRE_ROLLS" and
							// "private:custom".
							String[] rolls = rollsRestricted.getStringValue().split(",");
							for (String r : rolls){
						        Element elem = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "RollsRestricted");
								if (Arrays.asList(ROLLS_RESTRICTED_VALUES).contains(r.trim())) {
							        elem.setTextContent(r.trim());
								} else {
							        elem.setTextContent("private:" + r.trim());
								}
						        usageControlInfo.appendChild(elem);
							}
						}
			        	
			    		// contentRestricted values that are not one of the known values
			    		// get the "private:" prefix before being inserted inside the element tag
			        	AssetListElementMetadata contentRestricted = alam.getAssetListElementMetadata("contentRestricted");	    		
						if (contentRestricted != null && contentRestricted.getStringValue() != null && !contentRestricted.getStringValue().equals("")) {
							// Same token handling as rollsRestricted, checked against
							// CONTENT_RESTRICTED_VALUES.
							String[] values = contentRestricted.getStringValue().split(",");
							for (String s : values){
						        Element elem = doc.createElementNS(ERICSSON_NS_URI, ERICSSON_PREFIX + "ContentRestricted");
								if (Arrays.asList(CONTENT_RESTRICTED_VALUES).contains(s.trim())) {
							        elem.setTextContent(s.trim());
								} else {
							        elem.setTextContent("private:" + s.trim());
								}
						        usageControlInfo.appendChild(elem);
							}
						}

	                    if (usageControlInfo.hasChildNodes())
	                    {
	                        segment.appendChild(usageControlInfo);
	                    }
	                    
                        // Appended to the Asset element that held the placeholder, after its
                        // existing children.
                        parent.appendChild(segment);
					}
	            }
			}
		}
		return doc;
	}

	/** 
	 * convert an HH:MM:SS[.fraction] duration string to an int value for seconds
	 */
	private int durationToSecs(String strDuration) {
		// The fraction is dropped, not rounded: "01:30:15.9" gives 3600 + 1800 + 15 = 5415. A
		// string without exactly three colon-separated parts gives 0, and non-numeric parts throw
		// NumberFormatException.
		int duration = 0;
	    if (strDuration != null && strDuration.length() > 0)
	    {
		    if (strDuration.indexOf('.') != -1)
		    {
		    	strDuration = strDuration.substring(0, strDuration.indexOf('.'));
		    }
		    String tokens[] = strDuration.split(":");
		    if (tokens.length == 3)
		    {							    	
				duration = (Integer.parseInt(tokens[0]) * 60 * 60) + (Integer.parseInt(tokens[1]) * 60) + (Integer.parseInt(tokens[2]));
		    }
	    }
	    return duration;
	}
	 
	/**
	 * Formats seconds in ISO 8601 form without zero-padding; for example, 5415 gives "PT1H30M15S".
	 */
	private String secondsToDuration(long secs) 
	{
		long hours = secs / 3600;
		long minutes = (secs % 3600) / 60;
		long seconds = secs % 60; 

		return "PT" + hours + "H" + minutes + "M" + seconds + "S";
	}

    /**
     * Looked up on every call. A RuntimeException from the lookup becomes an IllegalStateException
     * that names the service but does not carry the original exception as its cause.
     */
    private IAssetListManager getAssetListManagerService()
    {
    	IAssetListManager service = null;
        try
        {
            service = InjectionUtil.injectInstance(ASSETLIST_MANAGER_SERVICE, IAssetListManager.class);
            return service;
        }
        catch (RuntimeException e)
        {
            String msg = "Failed to lookup the Asset List Manager service(" + ASSETLIST_MANAGER_SERVICE + ").";
            throw new IllegalStateException(msg);
        }
    }
    
    /**
     * For each referenced title, in the given order, adds a provider-id and asset-id field pair
     * under TitleGroup at positions 1, 2, and so on, so the inherited conversion can emit them. An
     * empty list adds one blank pair at position 1.
     */
    private void injectRefTitleIdFields(Asset rootAsset, List<Long> refTitleIds) {

    	if (refTitleIds.isEmpty()) {
    		Field tmpProvIdFld = new Field(REFTIITLE_PROVIDER_ID_XPATH,  "");
    		Field tmpAssetIdFld = new Field(REFTIITLE_ASSET_ID_XPATH,  "");
    		tmpProvIdFld.setIndices(getIndices(true, 1));
    		tmpAssetIdFld.setIndices(getIndices(false, 1));
    		rootAsset.addField(tmpProvIdFld);
    		rootAsset.addField(tmpAssetIdFld);
    		return;
    	}
    	
    	
    	// Searching the DB for ProviderID and AssetId for all titles in refTitleIds
		TitleFilter filter = new TitleFilter();
		filter.setRootNode(getTitleIdsCriteria(refTitleIds));
		
		// create paging information
		filter.setPageInfo(new PagingInfo(0, 10000));
		// Uses SITE mode when the root asset has an original asset id, and MASTER otherwise.
		if(rootAsset.getOriginalAssetID() != null) {
			filter.setCriteriaMode(CriteriaMode.SITE);
		} else {
			filter.setCriteriaMode(CriteriaMode.MASTER); 
		}
		
		// Search for the title
		ITitleSearchService titleSearchService = getTitleSearchService();
		TitleSearchResult results = titleSearchService.getSearchResults(filter, new ArrayList<Long>(0), getSearchColumns());
		
		// parse the results and store the ProviderIds and AssetIds for all titles
		List<TitleSearchResult.SearchRow> searchResults = results.getRows();
		Map<Long, List<String>> lu = new HashMap<Long, List<String>>();
		
		for (TitleSearchResult.SearchRow row : searchResults){
			Long titleId = row.getId();

			// Column indexes follow getSearchColumns: 0 is the provider id and 1 is the asset id.
			// A row missing either is logged and left out.
			String providerId = row.getFirstValueAsString(0);
            if (providerId == null || providerId.isEmpty())
            {
                logger.error("No value found for " + PROVIDER_ID_XPATH + " in Title asset for referened title ID " + titleId);
 				continue;
            }

            String assetId = row.getFirstValueAsString(1);
            if (assetId == null || assetId.isEmpty())
            {
                logger.error("No value found for " + ASSET_ID_XPATH + " in Title asset for referened title ID " + titleId);
 				continue;
            }

 			List<String> vals = new ArrayList<String>();
 			vals.add(providerId);
 			vals.add(assetId);
 			lu.put(titleId, vals);
		}
		// Positions count only titles that had both ids, so gaps close up. Example: ids 7, 8, 9
		// with 8 missing put 7 at position 1 and 9 at position 2.
		int pos = 1;
		
		// recreate the refTitleIds in the order they arrived and add them to the season asset
		// in that sequence
        for (Long id : refTitleIds)
        {
        	List<String> flds = lu.get(id);
			if(flds != null){
	    		Field tmpProvIdFld = new Field(REFTIITLE_PROVIDER_ID_XPATH,  flds.get(0));
	    		Field tmpAssetIdFld = new Field(REFTIITLE_ASSET_ID_XPATH,  flds.get(1));
	    		tmpProvIdFld.setIndices(getIndices(true, pos));
	    		tmpAssetIdFld.setIndices(getIndices(false, pos));
	    		rootAsset.addField(tmpProvIdFld);
	    		rootAsset.addField(tmpAssetIdFld);
	    		pos++;
			}
        }
    }
    
    /**
     * Removes by xpath from the list getFields returns, so any other field at these two paths is
     * removed as well.
     */
    private void removeRefTitleIdFields(Asset rootAsset) {
    	List<Field> flds = rootAsset.getFields();
		Iterator<Field> iter = flds.iterator();
		while(iter.hasNext()){
			Field fld = iter.next();
			if(fld.getTtvXPath().equals(REFTIITLE_PROVIDER_ID_XPATH) || fld.getTtvXPath().equals(REFTIITLE_ASSET_ID_XPATH) ) {
				iter.remove();
			}
		}
    }

	/**
	 * helper method that defines the index values for the fields to be added to
	 * the root asset temporarily
	 * 
	 * @param isProvider
	 *            - TRUE if providerId field is set otherwise assetId field
	 *            reference
	 * @param pos
	 *            - the position of the title within the referenced titles list
	 * @return List<Integer> - index values
	 */
	private List<Integer> getIndices(boolean isProvider, int pos) {
		// One index per path element, starting at Fields, with pos at TitleGroup. The provider
		// path /Fields/TitleGroup/ProviderInfo/Identifier/Id gets [1, pos, 1, 1, 1]. The asset
		// path /Fields/TitleGroup/Identifier/Id gets [1, pos, 1, 1].
		List<Integer> indices = new ArrayList<Integer>();
		indices.add(1);
		indices.add(pos);
		indices.add(1);
		indices.add(1);
		if (isProvider) {
			indices.add(1);
		}
		return indices;
	}
	
	/**
	 * get the title search service via local injection
	 * 
	 * @return ITitleSearchService
	 */
	private ITitleSearchService getTitleSearchService()
	{
		ITitleSearchService service = null;
		try
		{
			service = InjectionUtil.injectInstance(TITLE_SEARCH_SERVICE,
					ITitleSearchService.class);
			return service;
		}
		catch (RuntimeException e)
		{
			String msg = "Failed to lookup the Title Search service("
					+ TITLE_SEARCH_SERVICE + ").";
			throw new IllegalStateException(msg);
		}
	}

	/**
	 * creates the exp value associated with the given id criteria
	 * 
	 * @param titleIds
	 *            - a list of title ids from which search is performed
	 */
	private ExpValue getTitleIdsCriteria(List<Long> titleIds) {
		// The ids go into an IN predicate on the title id as strings typed "integer"; for example,
		// [7, 9] becomes "7", "9".
		List<String> titleIdsStr = new ArrayList<>();
		for (Long id : titleIds) {
			titleIdsStr.add(String.valueOf(id));
		}
		PredicateRightValue condition = new PredicateRightValue("id", "",
				FieldType.PMM_TITLE, titleIdsStr, LogicalOperator.IN,
				"integer", false);
		return new ExpValue(condition);
	}

	/**
	 * get the search columns
	 */
	private List<SearchColumn> getSearchColumns() {
		// The column order sets the row value indexes read in injectRefTitleIdFields.
		List<SearchColumn> searchColumns = new ArrayList<>();
		searchColumns.add(new SearchColumn("Package/Title",
				PROVIDER_ID_XPATH, FieldType.ASSET, "string", false));
		searchColumns.add(new SearchColumn("Package/Title", ASSET_ID_XPATH,
				FieldType.ASSET, "string", false));
		return searchColumns;
	}

	/**
	 * Groups the Category nodes of the first TITLE field tree by Text. Each group keeps a set of
	 * non-empty Markets and the first non-empty SortPriority. Example: two "Drama" nodes with
	 * Markets "M1" and "M2" and priorities "5" then "3" give Drama → {Market: {M1, M2},
	 * SortPriority: 5}. A node without Text groups under "". A non-numeric priority throws
	 * NumberFormatException. With no tree, the result is an empty map.
	 */
	private Map<String, Map<String, Object>> generateCategoryMap(Asset rootAsset) {
		Map<String, Map<String, Object>> mapCat = new HashMap<String, Map<String, Object>>();
    	
		List<FieldTree> catFTList = rootAsset.getFieldTreeForXpath(AssetType.TITLE.name(),
				CATEGORY_XPATH);// Get FieldTree Instance
		if (catFTList != null && !catFTList.isEmpty()) {
			// The Category nodes are the children of the root's first child, in the first tree
			// only.
			List<FieldTreeNode> catFTNList = catFTList
					.get(0).getRootElement().getChildren().get(0)
					.getChildren(); // Get the Category nodes
			
			for (FieldTreeNode ftn : catFTNList) {
				String tmpCatText = "";
				String tmpCatMarket = "";
				String tmpPriority = null;
				
				// read the Text field value of the Category node
				if (ftn.getNode(CATEGORY_TEXT, INDICATOR) != null)
					tmpCatText = (ftn.getNode(CATEGORY_TEXT, INDICATOR)
							.getField().getValue());

				// read the Market field value of the Category node
				if (ftn.getNode(CATEGORY_MARKET, INDICATOR) != null)
					tmpCatMarket = (ftn.getNode(CATEGORY_MARKET, INDICATOR)
							.getField().getValue());

				// read the SortPriority field value of the Category node
				if (ftn.getNode(CATEGORY_SORT_PRIORITY, INDICATOR) != null)
					tmpPriority = (ftn.getNode(CATEGORY_SORT_PRIORITY, INDICATOR)
							.getField().getValue());

				Map<String, Object> map;
				if (!mapCat.containsKey(tmpCatText)) {
					map = new HashMap<String, Object>();
					Integer priority = null;
					Set<String> tmpCatMarketSet = new HashSet<String>();
					if(!tmpCatMarket.isEmpty()){
						tmpCatMarketSet.add(tmpCatMarket);
					}
					if(!StringUtils.isEmpty(tmpPriority)){
						priority = Integer.parseInt(tmpPriority);
					}
					map.put(CATEGORY_MARKET, tmpCatMarketSet);
					map.put(CATEGORY_SORT_PRIORITY, priority);
				} else {
					map = mapCat.get(tmpCatText);
					Integer priority = (Integer) map.get(CATEGORY_SORT_PRIORITY);
					Set<String> tmpCatMarketSet = (Set<String>) map.get(CATEGORY_MARKET);
					if(!tmpCatMarket.isEmpty()){
						tmpCatMarketSet.add(tmpCatMarket);
					}
					if(priority == null && !StringUtils.isEmpty(tmpPriority)){
						priority = Integer.parseInt(tmpPriority);
					}
					map.put(CATEGORY_MARKET, tmpCatMarketSet);
					map.put(CATEGORY_SORT_PRIORITY, priority);
				}
				mapCat.put(tmpCatText, map);
			}
			return mapCat;
		}
		return mapCat;
	}
    
	/**
	 * Writes each group as temporary CategoriesTmp fields at category position pos1, with markets
	 * numbered by pos2. Iteration follows HashMap and HashSet order, so positions are not tied to
	 * input order. The "" key writes no Text field but still takes a position for its markets and
	 * priority.
	 */
	private void injectCategoryTmpFields(Asset rootAsset, Map<String, Map<String, Object>> catMap) {
    	
		int pos1 = 1;
		for(String tmpCatText : catMap.keySet()) {
			
				if(tmpCatText != null && !tmpCatText.isEmpty()){
					
					Field tmpCatTextFld = new Field(CATEGORY_TMP_TEXT_XPATH,  tmpCatText);
					// Text and SortPriority sit at occurrence 1; for example, the second
					// category's Text gets [1, 1, 2, 1].
					tmpCatTextFld.setIndices(getIndices(pos1, INDICATOR));
					rootAsset.addField(tmpCatTextFld);
				}
				
				Map<String, Object> catValues = catMap.get(tmpCatText);
				int pos2 = 1;
				
				Set<String> markets = (Set<String>) catValues.get(CATEGORY_MARKET);
				for(String tmpCatMarket : markets) {
					
					if(tmpCatMarket != null && !tmpCatMarket.isEmpty()){
						
						Field tmpCatMarketFld = new Field(CATEGORY_TMP_MARKET_XPATH, tmpCatMarket);
						tmpCatMarketFld.setIndices(getIndices(pos1, pos2));
						rootAsset.addField(tmpCatMarketFld);
					}
					pos2++;
				
				}
				Integer tmpSortPriority = (Integer) catValues.get(CATEGORY_SORT_PRIORITY);
				if(tmpSortPriority != null){
					Field tmpCatsortPriorityFld = new Field(CATEGORY_TMP_SORT_PRIORITY_XPATH, tmpSortPriority.toString());
					tmpCatsortPriorityFld.setIndices(getIndices(pos1, INDICATOR));
					rootAsset.addField(tmpCatsortPriorityFld);
				}
				pos1++;
		}
	}
	
	/**
	 * helper method that defines the index values for the fields to be added to
	 * the asset temporarily
	 * 
	 * @param pos1
	 * 			- the position of the Category within the Category's list
	 * @param pos2
	 * 			- the position of the Category Market within the Markets's list
	 * @return List<Integer> - index values
	 */
	private List<Integer> getIndices(int pos1, int pos2) {
		// One index per element of /Fields/CategoriesTmp/Category/child: Fields and CategoriesTmp
		// are fixed at 1, then come the Category position and the child occurrence. Example:
		// getIndices(2, 3) gives [1, 1, 2, 3].
		List<Integer> indices = new ArrayList<Integer>();
		indices.add(INDICATOR); 
		indices.add(INDICATOR);
		indices.add(pos1);
		indices.add(pos2);
		return indices;
	}
	
	/**
	 * Removes every field at the three CategoriesTmp paths from the list getFields returns.
	 */
	private void removeCategoryTmpFields(Asset rootAsset) {
		List<Field> flds = rootAsset.getFields();
		Iterator<Field> iter = flds.iterator();
		while (iter.hasNext()) {
			Field fld = iter.next();
			if (fld.getTtvXPath().equals(CATEGORY_TMP_TEXT_XPATH)
					|| fld.getTtvXPath().equals(CATEGORY_TMP_MARKET_XPATH)
					|| fld.getTtvXPath().equals(CATEGORY_TMP_SORT_PRIORITY_XPATH)) {
				iter.remove();
			}
		}

	}

    /**
     * Looked up on each call, so one conversion can perform several lookups. A failure becomes an
     * IllegalStateException that names the service.
     */
    private ITitleManager getTitleManager()
    {
        try
        {
        	ITitleManager service = InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE, ITitleManager.class);
            return service;
        }
        catch (RuntimeException e)
        {
            String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
            throw new IllegalStateException(msg);
        }
    }

	/**
	 * For each TimeCode field on the first MOVIE asset, adds a /Value child with the same value
	 * and an /Identifier/Id child with a fresh UUID. Unparsable fields are still expanded unless
	 * the validator confirms the value is not a timecode. The new fields are collected first and
	 * added after the loop, so the field list is not changed while it is being iterated.
	 */
	private void prepAssetforSignalGroup(Asset rootAsset) {
		
		List<Asset> movieAssets = rootAsset.getAllAssetsOfType(Group.GroupType.MOVIE.name());
        if (movieAssets.isEmpty()){
        	return;
        }
		Asset movieAsset = movieAssets.get(0);
		List<Field> flds = movieAsset.getFields();
		List<Field> tmpFlds = new ArrayList<Field>();
		for (Field fld : flds) {
			logger.debug("Checking for TimeCode fields in Movie asset  id = " + movieAsset.getId());
			if (fld.getTtvXPath().equals(TIMECODE1_XPATH) || fld.getTtvXPath().equals(TIMECODE2_XPATH) || fld.getTtvXPath().equals(TIMECODE3_XPATH) || fld.getTtvXPath().equals(TIMECODE4_XPATH) ) {
				// Check if field is invalid.
				// If the value is invalid there is not TimeCode Value or TimeCode Id field
				if(!fld.getParsable()) {
	                // Check for valid timecode value
	                if (confirmUnparsableDueToInvalidValue(fld.getValue())) {
	    				logger.info("Skipping invalid TimeCode field xpath=" + fld.getTtvXPath() + " value=" + fld.getValue());
	                    continue;
	                } 
				}
				// append index 1 for the TimeCode Value field
				Field tmpTimeCodeValueFld = new Field(fld.getTtvXPath() + TIMECODE_VALUE,  fld.getValue());
				// The parent's indices are extended by one 1 for Value and two 1s for
				// Identifier/Id. Example: [1, 1, 2, 1] gives [1, 1, 2, 1, 1] and [1, 1, 2, 1, 1,
				// 1].
				List<Integer> valueIndices = new ArrayList<Integer>(fld.getIndices());
				valueIndices.add(1); 
				tmpTimeCodeValueFld.setIndices(valueIndices);
				tmpFlds.add(tmpTimeCodeValueFld);
				// always generate a new unique TimeCode id
				String id = UUID.randomUUID().toString();
				Field tmpTimeCodeIDFld = new Field(fld.getTtvXPath() + TIMECODE_ID, id); 
				List<Integer> iDindices = new ArrayList<Integer>(fld.getIndices());
				iDindices.add(1);
				iDindices.add(1);
				tmpTimeCodeIDFld.setIndices(iDindices);						
				tmpFlds.add(tmpTimeCodeIDFld);
			}
		}
		for (Field tmpFld : tmpFlds)
		{
			logger.debug("Adding temporary field with xpath " + tmpFld.getTtvXPath() + " Value=" + tmpFld.getValue() + " indices=" + tmpFld.getIndices().toString());
			movieAsset.addField(tmpFld);
		}
	}
	
	/**
	 * Validate the TimeCode 
	 * @param tcValue - the Time Code Value
	 * @return false if the TimeCode is valid, true is invalid
	 */
    public static boolean confirmUnparsableDueToInvalidValue(String tcValue) {

    	// The validator class is loaded by name, and its getInstance and isTimeCode(String)
    	// methods are invoked reflectively; the result is the negation of isTimeCode. If the class
    	// is absent or any call fails, including when tcValue is null, the result is false, which
    	// keeps the field in prepAssetforSignalGroup.
    	final String className = "com.sysavio.metadatamanager.util.TimeCodeUtil";
        boolean confirm = false;
        Class cls = null;
        try {
        	cls = Class.forName(className);
        }
        catch (ClassNotFoundException e){
        	return confirm;
        }
        Method method;
        try {
        	Boolean isTimeCode = true;
        	method = cls.getMethod("getInstance");
        	// getInstance is static, so the receiver passed to invoke is ignored.
        	Object obj = method.invoke(cls);
        	Class[] paramString = new Class[1];
        	paramString[0] = String.class;
        	method = cls.getDeclaredMethod("isTimeCode", paramString);
        	isTimeCode = (Boolean) method.invoke(obj, new String(tcValue));
        	confirm = isTimeCode ? false : true;
        }
        catch (Exception e) {
        	logger.debug("Error executing method:" + e.getMessage());
        }
        return confirm;
    }

	/**
	 * Removes the /Value and /Identifier/Id TimeCode fields from the first MOVIE asset and leaves
	 * the original TimeCode fields in place. It must run after the inherited conversion, which
	 * reads those fields.
	 */
	private void cleanupAssetFromSignalGroup(Asset rootAsset) {
	
		List<Asset> movieAssets = rootAsset.getAllAssetsOfType(Group.GroupType.MOVIE.name());
        if (movieAssets.isEmpty()){
        	return;
        }
		Asset movieAsset = movieAssets.get(0);
		List<Field> flds = movieAsset.getFields();
		Iterator<Field> iter = flds.iterator();
		while (iter.hasNext()) {
			Field fld = iter.next();
			if (fld.getTtvXPath().equals(TIMECODE1_XPATH + TIMECODE_VALUE) || fld.getTtvXPath().equals(TIMECODE2_XPATH + TIMECODE_VALUE) ||
				fld.getTtvXPath().equals(TIMECODE3_XPATH + TIMECODE_VALUE) || fld.getTtvXPath().equals(TIMECODE4_XPATH + TIMECODE_VALUE) ) {
				logger.debug("Removing temporary field with xpath "+ fld.getTtvXPath());
				iter.remove();
			}		
			if (fld.getTtvXPath().equals(TIMECODE1_XPATH + TIMECODE_ID) || fld.getTtvXPath().equals(TIMECODE2_XPATH + TIMECODE_ID) ||
					fld.getTtvXPath().equals(TIMECODE3_XPATH + TIMECODE_ID) || fld.getTtvXPath().equals(TIMECODE4_XPATH + TIMECODE_ID) ) {
					logger.debug("Removing temporary field with xpath "+ fld.getTtvXPath());
					iter.remove();
			}		
		}
	}
	
}
