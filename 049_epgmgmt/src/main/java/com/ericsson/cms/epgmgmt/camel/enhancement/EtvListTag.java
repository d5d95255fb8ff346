/*
 * Holds four plain values for one list tag: a method name, a tag name, a maximum length and a
 * group size. Each has a getter and a setter, with no checks.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

public class EtvListTag {

	private String getMethod;
	private String tagName;
	private int maxLength;
	private int groupSize;
	
	public String getGetMethod() {
		return getMethod;
	}
	public void setGetMethod(String getMethod) {
		this.getMethod = getMethod;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public int getMaxLength() {
		return maxLength;
	}
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public int getGroupSize() {
		return groupSize;
	}
	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}

	
}
