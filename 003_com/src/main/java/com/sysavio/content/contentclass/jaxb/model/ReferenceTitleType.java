/*
 * JAXB binding of a reference title. It holds a display name, a relationShip text and the content
 * classes that a referenced title may have, all as child elements.
 */
package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference title of a title group content class in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceTitleType")
public class ReferenceTitleType {

	@XmlElement(name = "displayName")
	protected String displayName;
	/**
	 * The element name is matched exactly as written, including the capital S.
	 */
	@XmlElement(name = "relationShip")
	protected String relationShip;
	/**
	 * Initialised at construction, so a new instance already has a container to add entries to.
	 * The setter can still replace it with null.
	 */
	@XmlElement(name = "allowedContentClasses")
	protected AllowedContentClasses allowedContentClasses = new AllowedContentClasses();

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String value) {
		this.displayName = value;
	}

	public String getRelationShip() {
		return relationShip;
	}

	public void setRelationShip(String value) {
		this.relationShip = value;
	}

	public AllowedContentClasses getAllowedContentClasses() {
		return allowedContentClasses;
	}

	public void setAllowedContentClasses(AllowedContentClasses value) {
		this.allowedContentClasses = value;
	}

	/**
	 * The content classes (id and name) a referenced title may have.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class AllowedContentClasses {

		@XmlElement(name = "contentClass")
		protected List<ContentClassType> contentClass;

		/**
		 * @return the live list (never null)
		 */
		public List<ContentClassType> getContentClass() {
			// Created on first access, and entries are added by changing the returned list.
			if (contentClass == null) {
				contentClass = new ArrayList<ContentClassType>();
			}
			return contentClass;
		}
	}
}
