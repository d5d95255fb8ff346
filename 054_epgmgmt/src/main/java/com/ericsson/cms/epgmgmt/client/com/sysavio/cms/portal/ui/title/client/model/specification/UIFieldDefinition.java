package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class UIFieldDefinition implements IsSerializable {

	private UIAssetDefinition assetDefinition;

	private String displayName;
	private String ttvFieldName;
	private String ttvFieldXPath;
	private int minimumCount = 1;
	private int maximumCount = 1;
	private UIFieldDefinition parent;

	/**
	 * Default constructor. No asset definition is set.
	 */
	public UIFieldDefinition() {
	}

	/**
	 * Constructor with assetDefinition.
	 * 
	 * @param assetDefinition
	 *            The container asset definition of the specification.
	 */
	public UIFieldDefinition(final UIAssetDefinition assetDefinition) {
		this.assetDefinition = assetDefinition;
	}

	public UIAssetDefinition getAssetDefinition() {
		return assetDefinition;
	}

	/**
	 * Sets the owning asset definition, whatever the parameter name says; the parent field is set
	 * through setParent.
	 */
	public void setAssetDefinition(final UIAssetDefinition parent) {
		this.assetDefinition = parent;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Get the TTV field name.
	 * 
	 * @return The TTV field name.
	 */
	public String getName() {
		return ttvFieldName;
	}

	/**
	 * Set the TTV field name.
	 * 
	 * @param ttvFieldName
	 *            The TTV field name.
	 */
	public void setName(final String ttvFieldName) {
		this.ttvFieldName = ttvFieldName;
	}

	/**
	 * Get the TTV field xpath.
	 * 
	 * @return The TTV field xpath.
	 */
	public String getXPath() {
		return ttvFieldXPath;
	}

	/**
	 * Set the TTV field xpath.
	 * 
	 * @param ttvFieldXPath
	 *            The TTV field xpath.
	 */
	public void setXPath(final String ttvFieldXPath) {
		this.ttvFieldXPath = ttvFieldXPath;
	}

	public int getMinimumCount() {
		return minimumCount;
	}

	public void setMinimumCount(final int minimumCount) {
		// Negative minimums are clamped to 0.
		this.minimumCount = (minimumCount < 0 ? 0 : minimumCount);
	}

	public int getMaximumCount() {
		return maximumCount;
	}

	public void setMaximumCount(final int maximumCount) {
		// Same rule as UIAssetDefinition: negative means unbounded and becomes Integer.MAX_VALUE,
		// and 0 becomes 1, so the maximum is never below 1; e.g. -5 gives MAX_VALUE, 0 gives 1.
		int count = maximumCount;
		if (count < 0) {
			count = Integer.MAX_VALUE;
		} else if (count == 0) {
			count = 1;
		}
		this.maximumCount = count;
	}

	public abstract boolean isBatch();

	/**
	 * Parent field in the definition tree, separate from the owning asset definition; null until
	 * set.
	 */
	public UIFieldDefinition getParent() {
		return parent;
	}

	public void setParent(final UIFieldDefinition parent) {
		this.parent = parent;
	}

	public abstract void accept(IUIFieldDefinitionVisitor visitor);


	/** EPG fields: the id of the entity mapping, its table and column, the value's maximum length. */
	private String fieldId;
	private String tableName;
	private String columnName;
	private int maxLength;

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
}
