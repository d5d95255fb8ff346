/*
 * Picks a preferred child title for a package by matching a comma-separated buy-option priority
 * list against each title's BuyOption custom field. performOperation turns package asset ids into
 * titles through getUAChildTitles, which finds each title id with searchTitleByPackageAssetId and
 * then loads the title from the title manager. It then scans three passes in turn: titles with a
 * poster asset, titles with a box cover asset, then all titles. The first match fills
 * preferredBuyOption and preferredTitle on the ack and returns it. If nothing matches, the ack
 * goes back without them.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class PrioritizedTitleMessageDispatcher extends AbstractMessageHandler {

	private static final Logger LOGGER = 
			Logger.getLogger(PrioritizedTitleMessageDispatcher.class);
	public static final String TITLE_BUY_OPTION = 
			"/Fields/CustomFields/CustomField[@name=BuyOption]/@value";
	public static final String ASSET_ID_FIELD_XPATH = "/Fields/Identifier/Id"; 
	public static final String HD_CONTENT_XPATH = "/Fields/Video/HDContent";

	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception {

		Util.validateRequired(request, new String[] { "priorityBuyoptionList"});

		response = WorkflowMessageFactory.createAckMessage(request);

		String buyOptionStr = Util.getStringValueTrimmed(request, "priorityBuyoptionList"); 
		// The cast is unchecked. A null list makes getUAChildTitles return no titles, so the ack
		// carries no preference.
		List<String> childTitlePackageAssetIds = 
				(List<String>) request.getParameterValue("childTitlePackageAssetIds");
		// Whitespace around the commas is dropped, so a list like "A, B" yields "A" and "B".
		String[] buyOptions = buyOptionStr.split("\\s*,\\s*");
		LOGGER.debug("buy option priority list: " + buyOptionStr);

		List<Title> titles = getUAChildTitles(childTitlePackageAssetIds);
		// A title with both a poster and a box cover sits in both lists, but the poster pass
		// always reaches it first.
		List<Title> posterTitles = getTitlesByAssetType(titles, AssetType.POSTER.name());
		List<Title> boxcoverTitles = getTitlesByAssetType(titles, AssetType.BOXCOVER.name());

		// titles with a poster are preferred first
		for (String buyOption : buyOptions) {
			// Buy options form the outer loop, so priority order beats list order. With "SVOD,
			// TVOD", an SVOD title late in the list wins over a TVOD title early in it.
			for (Title title : posterTitles) {
				LOGGER.debug("Check title: " + title.getId());
				// Only the first TITLE asset of a title is consulted for its buy option.
				Asset titleAsset = (Asset) title.getAssets(AssetType.TITLE.name()).get(0);
				
				Field f = null;
				// A missing BuyOption field reads as an empty string, so it matches no non-empty
				// buy option.
				String titleBuyOption = (f = titleAsset.getFirstField(TITLE_BUY_OPTION)) != null? f.getValue() : ""; 
	
				// The comparison ignores case, so an entry "svod" matches a field value "SVOD".
				if (buyOption.equalsIgnoreCase(titleBuyOption)) { 
					LOGGER.debug("Prioritied/Preferred title: " + title.getId());
					
					response.putValue("preferredBuyOption", buyOption);
					response.putValue("preferredTitle", String.valueOf(title.getId()));
					return response;
				} 
			}
		}
		
		// then titles with a box cover
		for (String buyOption : buyOptions) {
			for (Title title : boxcoverTitles) {
				LOGGER.debug("Check title: " + title.getId());
				Asset titleAsset = (Asset) title.getAssets(AssetType.TITLE.name()).get(0);
				
				Field f = null;
				String titleBuyOption = (f = titleAsset.getFirstField(TITLE_BUY_OPTION)) != null? f.getValue() : ""; 
	
				if (buyOption.equalsIgnoreCase(titleBuyOption)) { 
					LOGGER.debug("Prioritied/Preferred title: " + title.getId());
					
					response.putValue("preferredBuyOption", buyOption);
					response.putValue("preferredTitle", String.valueOf(title.getId()));
					return response;
				} 
			}					
		}	
		
		// just try each of the buy options
		for (String buyOption : buyOptions) {
			for (Title title : titles) {
				LOGGER.debug("Check title: " + title.getId());
				// Unlike the first two passes, this pass reads the field through
				// getTitleBuyOption, which uses getField rather than getFirstField.
				String titleBuyOption = getTitleBuyOption(title);
				if (buyOption.equalsIgnoreCase(titleBuyOption)) { 
					LOGGER.debug("Prioritied/Preferred title: " + title.getId());
					
					response.putValue("preferredBuyOption", buyOption);
					response.putValue("preferredTitle", String.valueOf(title.getId()));
					return response;
				} 
			}
		}		
		// Reached only when no title in any pass matches any buy option.
		return response;
	}
	
	/**
	 * Returns the titles that have at least one asset of the given type.
	 * 
	 * @param titles the titles to filter
	 * @param assetType the asset type name
	 * @return the matching titles
	 */
	public List<Title> getTitlesByAssetType(List<Title> titles, String assetType) {
		List<Title> matchedTitles = new ArrayList<Title> ();
		for (Title title : titles) {
			if (!title.getAssets(assetType).isEmpty()) {
				matchedTitles.add(title);
			}
		}
		return matchedTitles;
	}
	
	/**
	 * Reads the BuyOption field of the first TITLE asset and maps a missing or empty value to an
	 * empty string.
	 */
	private String getTitleBuyOption(Title title) {
		Field buyOptionField = ((Asset) title.getAssets(AssetType.TITLE.name())
							.get(0))
							.getField(TITLE_BUY_OPTION);
		
		if (buyOptionField == null || 
				buyOptionField.getValue().isEmpty()) {
			return "";
		}
		return buyOptionField.getValue();
	}

	/**
	 * Package asset ids that find no title are skipped, so the result can be shorter than the
	 * input. The titles keep the order of the ids.
	 */
	public List<Title> getUAChildTitles(List<String> childTitlePackageAssetIds) throws NamingException {
		List<Title> titles = new ArrayList<Title>();

		if (childTitlePackageAssetIds != null) {
			for (String assetId : childTitlePackageAssetIds) {
				Long titleId = searchTitleByPackageAssetId(assetId);

				if (titleId != null) {
					Title title = EjbServicesProvider.getTitleManager().get(titleId);					
					titles.add(title);
				}
			}
		}

		return titles;
	}
	
	/**
	 * Returns null for a null or empty id without running a search.
	 */
	private Long searchTitleByPackageAssetId(String packageAssetId) {
		LOGGER.debug("Search Title Id by Package Asset Id: " + packageAssetId);
		Long titleId = null;
		
		if (packageAssetId == null || packageAssetId.isEmpty()) {
			return null;
		}		
		
		List<String> values = new ArrayList<String> ();
		values.add(packageAssetId);
		
		IMetadataService metadataService = EjbServicesProvider.getMetadataService();
		// The filter is a single predicate: the PACKAGE asset's Identifier/Id field must equal the
		// given id.
		PredicateRightValue filter = new PredicateRightValue (
				metadataService.translateXPath(ASSET_ID_FIELD_XPATH),
                AssetType.PACKAGE.name(),
                FieldType.ASSET, 
                values,
                LogicalOperator.EQUAL,
                false);
        
		ExpValue field  = new ExpValue (filter);
		
		ExpList searchFields = new ExpList();
		searchFields.addItem(field); 
		
		ITitleSearchService titleSearchService = EjbServicesProvider.getTitleSearchService();
		List<Long> titleIds = titleSearchService.getTitleIds(searchFields);
		
		if (titleIds == null || titleIds.isEmpty()) {
			return null;
		}
		
		// When several titles match the package asset id, only the first id returned by the search
		// is used.
		titleId = titleIds.get(0);
		
		return titleId;
	}
}
