/*
 * JAXB binding of one asset rule inside MetadataType's asset list. The path and the visibility,
 * count and file flags are attributes, and the field rules are repeated field child elements.
 */
package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The rules for one asset in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssetType")
public class AssetType {

	@XmlAttribute(name = "path")
	protected String path;
	/**
	 * The Boolean and Integer wrappers stay null when their attribute is absent, so an absent flag
	 * or bound can be told apart from false or 0. Check for null before unboxing.
	 */
	@XmlAttribute(name = "isHidden")
	protected Boolean isHidden;
	/**
	 * This class does not check that min is at most max, or that batchMin is at most batchMax.
	 */
	@XmlAttribute(name = "min")
	protected Integer min;
	@XmlAttribute(name = "max")
	protected Integer max;
	@XmlAttribute(name = "batchMin")
	protected Integer batchMin;
	@XmlAttribute(name = "batchMax")
	protected Integer batchMax;
	@XmlAttribute(name = "hideFileView")
	protected Boolean hideFileView;
	@XmlAttribute(name = "requiresFile")
	protected Boolean requiresFile;
	@XmlElement(name = "field")
	protected List<FieldType> field;

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public Boolean isIsHidden() {
		return isHidden;
	}

	public void setIsHidden(Boolean value) {
		this.isHidden = value;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer value) {
		this.min = value;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer value) {
		this.max = value;
	}

	public Integer getBatchMin() {
		return batchMin;
	}

	public void setBatchMin(Integer value) {
		this.batchMin = value;
	}

	public Integer getBatchMax() {
		return batchMax;
	}

	public void setBatchMax(Integer value) {
		this.batchMax = value;
	}

	public Boolean isHideFileView() {
		return hideFileView;
	}

	public void setHideFileView(Boolean value) {
		this.hideFileView = value;
	}

	public Boolean isRequiresFile() {
		return requiresFile;
	}

	public void setRequiresFile(Boolean value) {
		this.requiresFile = value;
	}

	/**
	 * @return the live list (never null)
	 */
	public List<FieldType> getField() {
		// The list is created on first access and has no setter, so fields are added by changing
		// the returned list. An asset with no field elements yields an empty list.
		if (field == null) {
			field = new ArrayList<FieldType>();
		}
		return field;
	}

}
