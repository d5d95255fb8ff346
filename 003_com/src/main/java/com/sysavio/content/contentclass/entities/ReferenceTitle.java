package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The titles a title group content class (offer, series) refers to: how they are named, how they
 * relate, and which content classes they may have.
 */
public class ReferenceTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether a referenced title may belong to one group title only or to several.
	 */
	public enum RelationShip {
		ONE_TO_MANY, MANY_TO_MANY
	}

	private String displayName;
	private RelationShip relationShip;
	private List<ContentClass> allowedContentClasses = new ArrayList<ContentClass>();

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public RelationShip getRelationShip() {
		return relationShip;
	}

	public void setRelationShip(RelationShip relationShip) {
		this.relationShip = relationShip;
	}

	public List<ContentClass> getAllowedContentClasses() {
		return allowedContentClasses;
	}

	public ReferenceTitle createCopy() {
		ReferenceTitle copy = new ReferenceTitle();
		copy.displayName = displayName;
		copy.relationShip = relationShip;
		for (ContentClass cc : allowedContentClasses) {
			copy.allowedContentClasses.add(cc.createCopyWithoutMetadata());
		}
		return copy;
	}
}
