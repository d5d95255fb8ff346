/*
 * Describes one column a search can return: its section type, field name, field type, data type
 * and whether it holds several values. The data type is always stored as one of six lower-case
 * names, because the constructor routes it through setDataType.
 */
package com.ericsson.cms.criteria;

import java.io.Serializable;

public class SearchColumn implements Serializable{
	private String sectionType;
	private String fieldName;
	private String dataType;
	private boolean multiValue;
	private FieldType fieldType;
	
	/**
	 * Package-private and not set by the constructor, so it stays false until setQuickInfoField is
	 * called.
	 */
	boolean isQuickInfoField;
	public SearchColumn(String sectionType, String fieldName, FieldType fieldType, String dataType, boolean multiValue) {
		this.sectionType = sectionType;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.multiValue = multiValue;
		setDataType(dataType);
	}
	
	public String getSectionType() {
		return sectionType;
	}
	public void setSectionType(String sectionType) {
		this.sectionType = sectionType;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	/**
	 * Matching ignores case, and any other name falls back to string: "Integer" becomes "integer",
	 * "double" becomes "string". A null argument throws NullPointerException, including when
	 * passed to the constructor.
	 */
	public void setDataType(String dataType) {
		
		if(dataType.equalsIgnoreCase("string")){
			this.dataType =  "string";
		}else if(dataType.equalsIgnoreCase("time")){
			this.dataType =  "time";
		}else if(dataType.equalsIgnoreCase("boolean")){
			this.dataType =  "boolean";
		}else if(dataType.equalsIgnoreCase("integer")){
			this.dataType =  "integer";
		}else if(dataType.equalsIgnoreCase("float")){
			this.dataType =  "float";
		}else if(dataType.equalsIgnoreCase("date")){
			this.dataType =  "date";
		}else{
			this.dataType =  "string";
		}
	}
	
	public String getDataType() {
		return dataType;
	}
	
	public void setMultiValue(boolean multiValue){
		this.multiValue = multiValue;
	}
	public boolean isMultiValue() {
		return multiValue;
	}
	
	public boolean isQuickInfoField() {
		return isQuickInfoField;
	}
	
	public void setQuickInfoField(boolean isQuickInfoField) {
		this.isQuickInfoField = isQuickInfoField;
	}
	
	public FieldType getFieldType() {
		return fieldType;
	}
	
	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}
}
