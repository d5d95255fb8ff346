/*
 * Decides, for the workflow request named by requestKey, whether a UA title must be created or
 * updated, and puts that decision on an acknowledgement message. performOperation collects the
 * title ids of the SELECTED cache results from every profile of the request. It then checks that
 * each child title that links a parent links the same package asset id, and passes that id to
 * getUATitleId to choose between update and create. The two service handles are fetched lazily and
 * kept in static fields shared by all instances. The four output values are written to the
 * response on every path that returns.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
* Workflow message dispatcher to check if UA need to be created, updated
*/
public class UATitleAssociationCheckerMessageDispatcher extends AbstractMessageHandler {

	private final static Logger logger = Logger.getLogger(UATitleAssociationCheckerMessageDispatcher.class);
	private final static String CacheSelectedStatus = "SELECTED";
	private static final String ASSET_ID_FIELD_XPATH = "/Fields/Identifier/Id";
	private static final String CHILD_TITLE_LIST = "childTitleList";
	private static final String CREATE_UA = "createUA";
	private static final String UPDATE_UA = "updateUA";
	private static final String UA_PACKAGE_ASSET_ID = "uaPackageAssetId";
	private static final String UA_TITLE_ID = "uaTitleId";
	
	/**
	 * Custom field on a child title whose value is the package asset id of its UA title.
	 */
	private static final String ASSOCIATED_UA_TITLE = "/Fields/CustomFields/CustomField[@name=LinkedParentTitle]/@value";
	
	/**
	 * Filled on first use by getMEManager or getTitleManager; while the provider returns null,
	 * each call asks it again.
	 */
	private static IMEManager meManagerService;
	private static ITitleManager titleManagerService;
		
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
		
		// requestKey is required; the ack message built next replaces the passed-in response, so
		// every value below goes onto the ack.
		Util.validateRequired(request, new String[] { "requestKey" });
		response = WorkflowMessageFactory.createAckMessage(request);
		
		Long requestKey = Util.getLongValue(request, "requestKey");

		List<String> titleList = new ArrayList<String>();
		// Outputs start as neither create nor update, with an empty id and an empty list; only the
		// service branch below changes them.
		Boolean createOrUpdateUA = false;
		Boolean createUA = false;
		Boolean updateUA = false;
		String uaPackageAssetId = "";
		Long uaTitleId = null;
		
		IMEManager meManager = getMEManager();
		ITitleManager titleManager = getTitleManager();
		// If either service is unavailable, the default outputs are returned as they are.
		if (meManager != null && titleManager != null) {
			
			boolean selectedCacheFound = false;
			String requestTitle = "";
			
			Collection<SubscriptionProfile> profileList = meManager.getResultProfiles(String.valueOf(requestKey));
			// With no profiles, createOrUpdateUA stays false and the reset branch below runs.
			if (profileList != null && !profileList.isEmpty()) {
				
				requestTitle = meManager.getRequestTitle(String.valueOf(requestKey)).getTitle();
				logger.info("checking ME Profile results for title: " + requestTitle);
				
				// assume we can create and/or update UA
				createOrUpdateUA = true;
				
				for (SubscriptionProfile profile : profileList) {
					String profileName = profile.getName();
					List<CacheResult> results = meManager.getMetadataEnhancements(profileName, String.valueOf(requestKey));
					if (results == null || results.isEmpty()) {
						logger.error("No cache result found for profile: " + profileName);
						createOrUpdateUA = false;
						break;
					}
					// Reset for each profile, because each profile must add at least one new title
					// id or the whole decision is cancelled. For example, if profiles A and B both
					// select only title 101, B adds nothing and the loop stops with
					// createOrUpdateUA false.
					selectedCacheFound = false;
					for (CacheResult result : results) {
						String status = result.getStatus();
						if (CacheSelectedStatus.equals(status)) {
							String titleId = result.getId();
							if ( titleId != null && !titleList.contains(titleId)) {
								// Add title Id of every selected cache result not yet collected
								titleList.add(result.getId());
								selectedCacheFound = true;
								logger.info("found 1 cache result in " + CacheSelectedStatus
										+ " status, profile " + profileName + ", titleId: " + titleId);
							} else {
								if ( titleId != null ) {
									logger.error("Id does not contained in one of cache results of profile: " + profileName);
								} else {
									logger.error("Duplicate title id found in more than two profiles which is unexpected, current profile: " + profileName);
								}
							}
						}
					}
					if (!selectedCacheFound) {
						logger.error("No cache result is in \"" + CacheSelectedStatus + "\" status for profile: "
								+ profileName);
						createOrUpdateUA = false;
						break;
					}
				}
			}
			
			// scan for associated UA title for selected child title
			if (createOrUpdateUA) {
				// Every collected child title that has a link must name the same package asset id,
				// and titles without a link are skipped. For example, links PKG1, none, PKG1 give
				// uaPackageAssetId PKG1, while PKG1 then PKG2 clears it and cancels the decision.
				for (String titleId : titleList) {
					Long childTitleId = Long.valueOf(titleId);
					// Long.valueOf throws NumberFormatException for a non-numeric id; only the
					// first TITLE asset of the title is checked.
					Asset title = titleManager.get(childTitleId).getAssets(AssetType.TITLE.name()).get(0);
			
					if (title == null) {
						continue;
					}

					String UAId = "";
					Field uaField = null;
					if ((uaField = title.getFirstField(ASSOCIATED_UA_TITLE)) != null) {
						UAId = uaField.getValue();
					}

					if ( UAId.isEmpty() ) {
						continue;
					}
					
					if (uaPackageAssetId.isEmpty()) {
						uaPackageAssetId = UAId;
					}

					if ( !UAId.equals(uaPackageAssetId) ) {
						createOrUpdateUA = false;
						uaPackageAssetId = "";
						break;
					}
				}
			}

			// Clearing the id and the list keeps the response fields in line with the negative
			// decision.
			if (!createOrUpdateUA) {
				logger.warn("No need to create or update UA for title: " + requestTitle);
				createUA = false;
				updateUA = false;
				uaPackageAssetId = "";
				titleList.clear();
			
			} else {
				// there are child titles with the same UA title to update/create
				// check UA title existence
				uaTitleId = getUATitleId(uaPackageAssetId);
				logger.debug("UA Title Id: " + uaTitleId);
				// uaTitleId goes onto the response only in the update case.
				if (uaTitleId != null) {
					// UA title exist -> UPDATE
					createUA = false;
					updateUA = true;
					response.putValue(UA_TITLE_ID, String.valueOf(uaTitleId));
				} else {
					// UA title not exist -> CREATE
					createUA = true;
					updateUA = false;
				}
			}
			
			logger.info(CREATE_UA + ": " + createUA + "," +
						UPDATE_UA + ":" + updateUA + "," + 
						UA_PACKAGE_ASSET_ID + ":" + uaPackageAssetId + "," +
						CHILD_TITLE_LIST + ":" + titleList.size() + "," +
						UA_TITLE_ID + ": " + uaTitleId
					  );
		} 

		response.putValue(CREATE_UA, createUA);
		response.putValue(UPDATE_UA, updateUA);

		response.putValue(UA_PACKAGE_ASSET_ID, uaPackageAssetId); 
		response.putValue(CHILD_TITLE_LIST, titleList);
		
		return response;
	}


	private static IMEManager getMEManager() {
		if (meManagerService == null) {
			meManagerService = EjbServicesProvider.getMEManager();
		}
		return meManagerService;
	}
	private static ITitleManager getTitleManager() {
		if (titleManagerService == null) {
			titleManagerService = EjbServicesProvider.getTitleManager();
		}
		return titleManagerService;
	}
	/**
	* Get UA TitleId by package assetId.
	**/
	private Long getUATitleId (String packageAssetId) {
		logger.debug("Search UA title id by package asset Id: " + packageAssetId);
		Long uaTitleId = null;
		// A null or empty id returns null, which performOperation treats as create.
		if ( packageAssetId == null || packageAssetId.isEmpty()) {
			return null;
		}

		List<String> values = new ArrayList<String>();
		values.add(packageAssetId);
				
		// Matches PACKAGE assets whose identifier field, found by translating
		// ASSET_ID_FIELD_XPATH, equals the given id.
		PredicateRightValue filter = new PredicateRightValue
							(EjbServicesProvider.getMetadataService().translateXPath(ASSET_ID_FIELD_XPATH), AssetType.PACKAGE.name(),
							FieldType.ASSET, 
							values,
							LogicalOperator.EQUAL, false);
				
		ExpValue field = new ExpValue(filter);
		ExpList searchFields = new ExpList();
		searchFields.addItem(field);
				
		List<Long> titleIds = EjbServicesProvider.getTitleSearchService().getTitleIds(searchFields);
		
		// If several titles match, only the first one in the search result is used.
		if (titleIds != null && !titleIds.isEmpty()) {
			uaTitleId = titleIds.get(0);
		}
		
		return uaTitleId;
	}
	
}
