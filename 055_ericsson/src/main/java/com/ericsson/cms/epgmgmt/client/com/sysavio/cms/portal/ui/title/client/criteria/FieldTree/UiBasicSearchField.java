/*
 * Holds a search field descriptor as a serializable value: asset type, XPath, display name, data
 * type, suggested values, default operator, field type and a complex flag. Identity rests only on
 * asset type and XPath, so two descriptors with different display names or types are equal when
 * those two match. The no-argument constructor leaves every reference field null and the flag
 * false.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.BaseOperator;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.io.Serializable;
import java.util.List;

public class UiBasicSearchField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String assetType;
	
	private String xpath;

	private String displayName;

	private UIFieldDataType datatype;
	
	/**
	 * Left null by the six-argument constructor; only the seven-argument one sets it.
	 */
	private List<UIValueOption> suggestedValues;
	
	private BaseOperator defaultOperator;
	
	private UIFieldType fieldType;
	
	/**
	 * No constructor sets this; it stays false until setComplex is called.
	 */
	private boolean complex;

	public UiBasicSearchField() {		
	}
	
	public UiBasicSearchField(String assetType, String xpath, String displayName, UIFieldDataType datatype, BaseOperator operator, UIFieldType fieldType) {
		this.assetType = assetType;
		this.xpath = xpath;
		this.displayName = displayName;
		this.datatype = datatype;
		this.defaultOperator = operator;
		this.fieldType = fieldType;
	}

	public UiBasicSearchField(String assetType, String xpath, String displayName, UIFieldDataType datatype, List<UIValueOption> suggestedValues, BaseOperator operator, UIFieldType fieldType) {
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

	/**
	 * hashCode is overridden to match, using the same asset type and xpath.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UiBasicSearchField) {
			UiBasicSearchField other = (UiBasicSearchField)obj;
			// Calls equals on the other object's asset type and XPath, so the argument must have
			// both non-null.
			return (other.getAssetType().equals(assetType)) && (other.getXpath().equals(xpath));
		} 
		return false;
	}

	@Override
	public int hashCode() {
		int result = (assetType == null) ? 0 : assetType.hashCode();
		// Combines the two key fields with the usual multiplier 31, mapping null to 0, so objects
		// that are equal also hash alike.
		result = 31 * result + ((xpath == null) ? 0 : xpath.hashCode());
		return result;
	}

	public boolean isComplex() {
		return complex;
	}

	public void setComplex(boolean complex) {
		this.complex = complex;
	}

}
