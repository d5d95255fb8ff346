package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.model.compare.IAssetDifference;
import com.sysavio.metadatamanager.model.compare.IFieldDifference;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;

import java.util.Iterator;
import java.util.List;

public class TitleCompareDiff {

	/**
	 * These fields hold the request state of this instance only.
	 */
	private long reqAssetId;
	private List<String> reqFieldXpathList = null;
	private Boolean hasMetadataChanged;

	public TitleCompareDiff(Long assetId, List<String> fieldXpathList) {

		this.reqAssetId = assetId;
		this.reqFieldXpathList = fieldXpathList;
		// Reset per instance because the flag is only ever set to true, never cleared, during a
		// search.
		hasMetadataChanged = false;

	}

	/**
	 * Builds the diff result and returns whether any of the requested fields
	 * of the requested asset has changed. The asset differences are searched
	 * recursively for the requested asset.
	 * 
	 * @param report
	 *            Title Compare Report
	 * @return true if a requested field of the requested asset differs
	 * @throws OperationException
	 */
	public Boolean buildTitleDiffResult(ITitleCompareReport report)
			throws OperationException
	{

		if (report.isDifferent()) {

			final IAssetDifference assetDifference = report
					.getAssetCompareReport().getDifference();
			getAssetDifferences(assetDifference);
		}

		// Stays false when the report shows no difference or the requested asset is absent from
		// the difference tree.
		return hasMetadataChanged;
	}

	/**
	 * Recursively searches the asset differences for the requested asset and
	 * checks its field differences.
	 * 
	 * @param assetDifference
	 *            IAssetDifference
	 * @return true if the requested asset was found
	 */
	private boolean getAssetDifferences(IAssetDifference assetDifference)
	{

		Long assetId = getAssetId(assetDifference);

		// Unboxes assetId; a null id throws NullPointerException here.
		if (reqAssetId == assetId) {
			getfieldDifferences(assetDifference);
			return true;
		}
		else {

			// Depth-first search that stops at the first subtree containing the requested asset.
			return getChildAssetDifferences(assetDifference);

		}
	}

	/**
	 * Gets the asset Id by looking in both assets from the asset difference
	 * 
	 * @param assetDifference
	 *            IAssetDifference
	 * @return the asset Id
	 */
	private static Long getAssetId(IAssetDifference assetDifference)
	{

		Asset asset = null;
		Long assetId;

		// Prefers asset1 and falls back to asset2; if neither is defined, asset stays null and the
		// next call throws.
		if (assetDifference.isAsset1Defined()) {
			asset = assetDifference.getAsset1();
		}
		if (assetDifference.isAsset2Defined() && asset == null) {
			asset = assetDifference.getAsset2();
		}

		assetId = asset.getId();

		return assetId;

	}

	/**
	 * Marks the metadata as changed if one of the field differences matches a
	 * requested field xpath.
	 * 
	 * @param assetDifference
	 *            IAssetDifference
	 */
	private void getfieldDifferences(IAssetDifference assetDifference)
	{

		if (assetDifference.hasFieldDifferences()) {

			for (IFieldDifference fieldDifference : assetDifference
					.getFieldDifferences()) {
				IField field = null;

				// Same preference as for assets: field1 first, then field2; an entry with neither
				// throws at getTtvXPath.
				if (fieldDifference.isField1Defined()) {
					field = fieldDifference.getField1();
				}
				if (fieldDifference.isField2Defined() && field == null) {
					field = fieldDifference.getField2();
				}

				String currentXpath = field.getTtvXPath();

				// Xpaths compare case-insensitively, e.g. "/Title/Name" matches "/title/name"; one
				// match is enough, so the loop stops.
				if (containsIgnoreCase(reqFieldXpathList, currentXpath)) {
					hasMetadataChanged = true;
					break;
				}

			}

		}

	}

	/**
	 * Searches the child asset differences for the requested asset.
	 * 
	 * @param assetDifference
	 *            IAssetDifference
	 * @return Boolean
	 */
	private Boolean getChildAssetDifferences(
			IAssetDifference assetDifference)
	{
		boolean isDiscovered;

		if (assetDifference.hasChildAssetDifferences()) {

			for (IAssetDifference childDifference : assetDifference
					.getChildAssetDifferences()) {

				isDiscovered = getAssetDifferences(childDifference);
				if (isDiscovered) {
					return true;
				}

			}

		}
		return false;
	}

	/**
	 * Returns false when either argument is null; a null element inside the list throws.
	 */
	public static boolean containsIgnoreCase(List<String> list, String string)
	{
		if (list != null && string != null) {
			for (String element : list) {
				if (element.equalsIgnoreCase(string)) {

					return true;

				}
			}
		}
		return false;
	}

}
