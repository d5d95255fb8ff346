/*
 * Merges per-asset distribution detail into a title property named step plus
 * ".ASSET_DISTRIBUTED_DETAIL". The incoming detail string and the stored one are both parsed into
 * attribute maps by parseAssetDetail. mergeDistributionList combines them keyed on assetId, and
 * convertAssetDetailToString writes the result back. A missing or empty assetDistributionDetail
 * leaves the property untouched, and the step still answers with an ack.
 */
package com.ericsson.cms.devices.content.commondistribution;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergeAndSetDistributionDetailMessageDispatcher extends ContentMessageDispatcher {

	private static final String TITLE_ID = "titleId";
	private static final String STEP = "step";
	private static final String ASSET_DISTRIBUTION_DETAIL = "assetDistributionDetail";
	private static final String PROPERTY_ASSET_DISTRIBUTED_DETAIL = "ASSET_DISTRIBUTED_DETAIL";

	private static final String ITEM_SEPERATOR = ",";
	private static final String ATTRIBUTE_SEPERATOR = ";";
	private static final String PAIR_SEPERATOR = ":";


	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		Util.validateRequired(message, TITLE_ID, STEP);

		long titleId = Util.getLongValue(message, TITLE_ID);
		String step = Util.getStringValueTrimmed(message, STEP);
		String assetDistributionDetail = Util.getStringValueTrimmed(message, ASSET_DISTRIBUTION_DETAIL);

		if (assetDistributionDetail != null && !assetDistributionDetail.isEmpty()) {
			List<Map<String, String>> newDistDetailList = parseAssetDetail(assetDistributionDetail);
			// The property key is per step; for example, step "ftp" reads
			// "ftp.ASSET_DISTRIBUTED_DETAIL". When nothing is stored yet, the parsed new detail is
			// written without merging.
			String currentDetail = EjbServicesProvider.getTitleManager().getProperty(titleId, step + "." + PROPERTY_ASSET_DISTRIBUTED_DETAIL);
			if (currentDetail != null && !currentDetail.isEmpty()) {
				List<Map<String, String>> currentAssetDetail = parseAssetDetail(currentDetail);
				newDistDetailList = mergeDistributionList(currentAssetDetail, newDistDetailList);
			}
			EjbServicesProvider.getTitleManager().setProperty(titleId, step + "." + PROPERTY_ASSET_DISTRIBUTED_DETAIL, convertAssetDetailToString(newDistDetailList));
		}

		return WorkflowMessageFactory.createAckMessage(message);

	}
	
	/**
	 * Starts from a shallow copy of the current list, so stored items keep their order and new
	 * assets are appended after them. Items whose assetId is already stored are updated in place
	 * instead of added.
	 */
	private List<Map<String, String>> mergeDistributionList(List<Map<String, String>> currentAssetDetail, List<Map<String, String>> newDistDetailList) {
		List<Map<String, String>> mergedAssetDetail = new ArrayList<Map<String, String>>(currentAssetDetail);
		for(Map<String, String> newDistDetail: newDistDetailList) {
			// Looks only in currentAssetDetail, not in the growing merged list. Two new items
			// sharing an assetId that is not yet stored are therefore both appended.
			Map<String,String> existingDistDetail = getDistDetailItemByAssetId(newDistDetail.get("assetId"), currentAssetDetail);
			if(existingDistDetail != null) {
				// Overwrites only the attributes present in the new item. For example, stored
				// assetId:7;directory:/a;assetFiles:x merged with assetId:7;directory:/b keeps
				// assetFiles x and sets directory /b. Because the list copy is shallow, this
				// change shows up in mergedAssetDetail.
				mergeAssetDetailItem(newDistDetail, existingDistDetail);
			} else {
				mergedAssetDetail.add(newDistDetail);
			}
		}
		return mergedAssetDetail;
	}
	
	private Map<String, String> getDistDetailItemByAssetId(String assetId, List<Map<String, String>> assetDetailList) {
		for(Map<String, String> assetDetail: assetDetailList) {
			if(assetId.equals(assetDetail.get("assetId"))) {
				return assetDetail;
			}
		}
		
		return null;
	}
	
	private void mergeAssetDetailItem(Map<String, String> newDistDetail, Map<String, String> existingDistDetail) {
		for(Map.Entry <String, String> newDistDetailAttr: newDistDetail.entrySet()) {
			existingDistDetail.put(newDistDetailAttr.getKey(), newDistDetailAttr.getValue());
		}
	}

	/**
	 * Splits on commas into items, each item on semicolons into attributes, and each attribute on
	 * colons into name and value. For example, "assetId:7;directory:/a" gives one map {assetId=7,
	 * directory=/a}. Null or empty input returns null.
	 */
	protected List<Map<String, String>> parseAssetDetail(String assetDetails) {
		if (assetDetails == null || assetDetails.isEmpty()) {
			return null;
		}
		List<Map<String, String>> detailItemList = new ArrayList<Map<String, String>>();
		for (String assetDetailItem : assetDetails.split(ITEM_SEPERATOR)) {
			Map<String, String> attributeMap = new HashMap<String, String>();
			for (String itemAttribute : assetDetailItem.split(ATTRIBUTE_SEPERATOR)) {
				// Only the first two parts are used, so a value is cut at any colon it contains.
				// An attribute with no colon makes index 1 throw ArrayIndexOutOfBoundsException.
				String[] NameAndValue = itemAttribute.split(PAIR_SEPERATOR);
				attributeMap.put(NameAndValue[0], NameAndValue[1]);
			}
			detailItemList.add(attributeMap);
		}
		return detailItemList;
	}

	/**
	 * Writes exactly assetId, directory and assetFiles for each item, in that order and in the
	 * format parseAssetDetail reads. Commas go only between items. Any other attribute in a map is
	 * dropped, and a missing one is written as the text null.
	 */
	protected String convertAssetDetailToString(List<Map<String, String>> detailItemList) {
		StringBuilder builder = new StringBuilder();
		for (Map<String, String> detailItemMap: detailItemList) {
			if(builder.length()>0) {
				builder.append(ITEM_SEPERATOR);
			}
			builder.append("assetId").append(":").append(detailItemMap.get("assetId")).append(";");
			builder.append("directory").append(":").append(detailItemMap.get("directory")).append(";");
			builder.append("assetFiles").append(":").append(detailItemMap.get("assetFiles"));
		}
		return builder.toString();
	}
}
