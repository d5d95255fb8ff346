/*
 * Serializable value holder for a searchable field: asset type, xpath, display name, data type,
 * optional suggested values, default operator, field type and a complex flag. Identity rests on
 * asset type and xpath alone, so two instances that differ only in display name or operator are
 * equal and only one of them is kept in a set.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.io.Serializable;
import java.util.List;

public class UiBasicSearchField implements Serializable {
	private static final long serialVersionUID = 1L;
	private String assetType;
	private String xpath;
	private String displayName;
	private UIFieldDataType datatype;
	private List<UIValueOption> suggestedValues;
	private BaseOperator defaultOperator;
	private UIFieldType fieldType;
	/**
	 * Not set by either constructor; it defaults to false and changes only through setComplex.
	 */
	private boolean complex;

	/**
	 * Leaves every reference field null and complex false.
	 */
	public UiBasicSearchField() {
		super();
	}

	/**
	 * suggestedValues stays null with this constructor.
	 */
	public UiBasicSearchField(String assetType, String xpath, String displayName, UIFieldDataType datatype,
			BaseOperator operator, UIFieldType fieldType) {
		super();
		this.assetType = assetType;
		this.xpath = xpath;
		this.displayName = displayName;
		this.datatype = datatype;
		this.defaultOperator = operator;
		this.fieldType = fieldType;
	}

	public UiBasicSearchField(String assetType, String xpath, String displayName, UIFieldDataType datatype,
			List<UIValueOption> suggestedValues, BaseOperator operator, UIFieldType fieldType) {
		super();
		this.assetType = assetType;
		this.xpath = xpath;
		this.displayName = displayName;
		this.datatype = datatype;
		this.suggestedValues = suggestedValues;
		this.defaultOperator = operator;
		this.fieldType = fieldType;
	}

	public String getAssetType() {
		return assetType;
	}

	public String getXpath() {
		return xpath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public UIFieldDataType getDatatype() {
		return datatype;
	}

	public List<UIValueOption> getSuggestedValues() {
		return suggestedValues;
	}

	public BaseOperator getDefaultOperator() {
		return defaultOperator;
	}

	public UIFieldType getFieldType() {
		return fieldType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null asset type or xpath adds 0, so hashCode never throws on nulls.
		result = prime * result + ((assetType == null) ? 0 : assetType.hashCode());
		result = prime * result + ((xpath == null) ? 0 : xpath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UiBasicSearchField) {
			UiBasicSearchField other = (UiBasicSearchField) obj;
			// Calls equals on the other object's values, so a null asset type or xpath there
			// throws NullPointerException, while nulls on this side just compare unequal.
			return other.getAssetType().equals(assetType) && other.getXpath().equals(xpath);
		}
		return false;
	}

	public boolean isComplex() {
		return complex;
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}
	


}
