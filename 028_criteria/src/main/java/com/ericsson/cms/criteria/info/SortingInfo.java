package com.ericsson.cms.criteria.info;

import com.ericsson.cms.criteria.FieldType;

/**
 * Sorting Information that needs to be applied to a criteria object
 * 
 * @see Criteria
 * 
 * 
 */
public class SortingInfo {
	private String sortItemName;
	private SortOrder order;
	private String assetType;
	private FieldType fieldType;

	/**
	 * Creates sorting information based on a
	 * 
	 * @see SortOrder, Assetype and a name of the asset attribute and the field type
	 * @see FieldType
	 * @param sortItemName
	 *            name of the asset attribute to used for sorting
	 * @param order
	 *            order of result set on this attribute, either ASC, DECS
	 * @param assetType
	 *            asset type of the asset in context, example Song, MediaItem,etc
	 * @param fieldType
	 *            <ul>
	 *            <p>
	 *            An ASSET type is a direct attribute/column of the asset/metadata such as Time, Venue etc.
	 *            <p>
	 *            A field type of PMM is sort based on PMM title (direct sort AssetCore table)
	 * 
	 *            </ul>
	 */
	public SortingInfo(String sortItemName, SortOrder order, String assetType, FieldType fieldType) {
		this.sortItemName = sortItemName;
		this.order = order;
		this.assetType = assetType;
		this.fieldType = fieldType;

		// Fields are assigned before the check so toString in the exception message shows the
		// rejected values; assetType may be null.
		if (sortItemName == null || sortItemName.isEmpty() || order == null || fieldType == null) {
			throw new IllegalArgumentException(this.toString());
		}
	}

	/**
	 * Is sort based on a meta data field
	 * 
	 * @return true if the sorting information is for a metadata field
	 */
	public boolean isMetaDataSort() {
		// The null check still matters because setFieldType can clear the field after
		// construction.
		if (fieldType != null) {
			return fieldType.equals(FieldType.ASSET);
		} else {
			return false;
		}
	}

	/**
	 * Is sort based on a title of a PMM, the title sort is sorted based on the title in AssetCore
	 * 
	 * @return true if the sorting information is for a PMM Title (based on TITLE attribute in assetCore)
	 */
	public boolean isTitleSort() {
		if (fieldType != null) {
			return fieldType.equals(FieldType.PMM_TITLE);
		} else {
			return false;
		}
	}

	/**
	 * Sorting item attribute name, this is the name of the attribute to be matched for example Region,Title, etc.
	 * 
	 * @return attribute name to be matched and sorted on
	 */
	public String getSortItemName() {
		return sortItemName;
	}

	/**
	 * Sets the Sorting item attribute name, this is the name of the attribute to be matched. for example Region,Title, etc.
	 * 
	 * @param sortItemName
	 */
	public void setSortItemName(String sortItemName) {
		// The setters skip the constructor's checks, so a null or empty name or a null order can
		// be set later.
		this.sortItemName = sortItemName;
	}

	/**
	 * Get sort Order ASC, DESC
	 * 
	 * @return sort order
	 */
	public SortOrder getOrder() {
		return order;
	}

	/**
	 * Set Order for the result set ASC, DESC
	 * 
	 * @param order
	 */
	public void setOrder(SortOrder order) {
		this.order = order;
	}

	/**
	 * Get the asset type of the search context
	 * 
	 * @return asset Type
	 */
	public String getAssetType() {
		return assetType;
	}

	/**
	 * Set the asset type of the search context for example PMM or MediaItem
	 * 
	 * @param assetType
	 * 
	 */
	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	/**
	 * Sets the field type of the sort element
	 * 
	 * @param fieldType
	 */
	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Returns the fieldtype of the sorting element
	 * 
	 * @return FieldType of the sort
	 */
	public FieldType getFieldType() {
		return fieldType;
	}

	@Override
	public String toString() {
		// Output takes the form
		// sortItemName='x'order|='ASCENDING'|assetType='y'|fieldType='ASSET'.
		return "sortItemName='" + sortItemName + "'order|='" + order + "'|assetType='" +
			assetType + "'|fieldType='" + fieldType + "'";
	}
}
