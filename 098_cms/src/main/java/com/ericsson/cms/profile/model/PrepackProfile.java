/*
 * Holds one parsed profile file: its category, path, disk timestamp and DOM, which the loader sets
 * after construction. Subclasses supply the XPath for the named entries, which getAllProfiles
 * turns into the names the factory indexes. getProperty answers any XPath query over the same
 * document.
 */
package com.ericsson.cms.profile.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class PrepackProfile {
	private static final Logger LOGGER = Logger.getLogger(PrepackProfile.class);
	private ProfileCategory category;
	private String profilePath;
	private Long lastModifiedTime;
	private Document profile;
	
	public ProfileCategory getCategory() {
		return category;
	}
	public void setCategory(ProfileCategory category) {
		this.category = category;
	}
	public String getProfilePath() {
		return profilePath;
	}
	public void setProfilePath(String profilePath) {
		this.profilePath = profilePath;
	}
	public Long getLastModifiedTime() {
		return lastModifiedTime;
	}
	public void setLastModifiedTime(Long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	public Document getProfile() {
		return profile;
	}
	public void setProfile(Document profile) {
		this.profile = profile;
	}
	/**
	 * Collects the name attribute of each node the subclass XPath selects, in document order. The
	 * list is empty when no document is set and is emptied on an XPath error.
	 */
	public List<String> getAllProfiles() {
		List<String> profiles = new ArrayList<String>();
		if (getProfile() != null) {
			XPath xPath =  XPathFactory.newInstance().newXPath();
			try {
				NodeList profileList = (NodeList)xPath.compile(getProfileXpath()).evaluate(getProfile(), XPathConstants.NODESET);
				if (profileList != null) {
					for(int i = 0; i < profileList.getLength(); i++) {
						profiles.add(profileList.item(i).getAttributes().getNamedItem("name").getTextContent());
					}
				}
			} catch (XPathExpressionException e) {
				LOGGER.error("Fail to get profiles for file " + getProfilePath(), e);
				profiles.clear();
			}
		}
		return profiles;
	}
	
	/**
	 * Evaluates the XPath as a node set and joins the trimmed text of each match with commas; no
	 * match or an XPath error gives an empty string. Example: nodes with text " a " and "b" yield
	 * "a,b".
	 */
	public String getProperty(String path) {
		XPath xPath =  XPathFactory.newInstance().newXPath();
		StringBuilder values = new StringBuilder();
		try {
			NodeList nodeList = (NodeList)xPath.compile(path).evaluate(getProfile(), XPathConstants.NODESET);
			if (nodeList != null) {
				for(int i = 0; i < nodeList.getLength(); i++) {
					if (values.length() == 0) {
						values.append(nodeList.item(i).getTextContent().trim());
					} else {
						values.append("," + nodeList.item(i).getTextContent().trim());
					}
				}
			}
		} catch (XPathExpressionException e) {
			LOGGER.error("Fail to get property for path: " + path, e);
		}
		return values.toString();
	}
	
	/**
	 * Absolute XPath that selects the elements whose name attributes identify the profiles in the
	 * document.
	 */
	protected abstract String getProfileXpath();
}
