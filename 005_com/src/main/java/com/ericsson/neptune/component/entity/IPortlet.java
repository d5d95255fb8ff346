package com.ericsson.neptune.component.entity;

import java.io.Serializable;
import java.util.HashSet;

public interface IPortlet extends Serializable{
	/**
	 * Expected to be unique among the portlets of one providing component.
	 */
	public String getId();
	
	/**
	 * Get the display name of the given portlet
	 * 
	 * @return a non-null string
	 */
	public String getDisplayName();

	/**
	 * Get the url of the given portlet If getURLLocationName returns
	 * non-null/not-empty string, this method will be ignored.
	 * 
	 * @return a non-null string
	 */
	public String getURL();

	/**
	 * Get the name of the named location of the given portlet If not null, the
	 * system should use the url of this named location.
	 * 
	 * @return a name of named location; or a null to indicate the implicit URL
	 *         are set
	 */
	public String getURLLocationName();

	/**
	 * Get the roles that are required to see the given portlet.
	 * 
	 * @return a non-null HashSet. If no role is specified, a empty Set will be
	 *         returned
	 */
	public HashSet<String> getRoles();
}
