/*
 * Maps a notices XML element onto four repeated child lists: provider, attribution, support and
 * legal. They are bound through JAXB field access, so the annotations on the fields decide the XML
 * names, not the getters. Every list starts empty, so a document that lacks one of these children
 * still yields an empty list rather than null, unless a setter later stores null.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import com.ericsson.cms.epgmgmt.glf.entity.notices.GlfNoticesAttribution;
import com.ericsson.cms.epgmgmt.glf.entity.notices.GlfNoticesLegal;
import com.ericsson.cms.epgmgmt.glf.entity.notices.GlfNoticesProvider;
import com.ericsson.cms.epgmgmt.glf.entity.notices.GlfNoticesSupport;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "notices")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfNotices {

	@XmlElement(name = "provider")
	private List<GlfNoticesProvider> glfNoticesProviders = Lists.newArrayList();
	@XmlElement(name = "attribution")
	private List<GlfNoticesAttribution> glfNoticesAttributions = Lists.newArrayList();
	@XmlElement(name = "support")
	private List<GlfNoticesSupport> glfNoticesSupports = Lists.newArrayList();
	@XmlElement(name = "legal")
	private List<GlfNoticesLegal> glfNoticesLegals = Lists.newArrayList();

	/**
	 * Returns the stored list itself, not a copy, so callers that add or remove entries change
	 * what this object marshals.
	 */
	public List<GlfNoticesAttribution> getGlfNoticesAttributions() {
		return glfNoticesAttributions;
	}

	public List<GlfNoticesSupport> getGlfNoticesSupports() {
		return glfNoticesSupports;
	}

	public List<GlfNoticesLegal> getGlfNoticesLegals() {
		return glfNoticesLegals;
	}

	public void setGlfNoticesAttributions(List<GlfNoticesAttribution> glfNoticesAttributions) {
		this.glfNoticesAttributions = glfNoticesAttributions;
	}

	public void setGlfNoticesSupports(List<GlfNoticesSupport> glfNoticesSupports) {
		this.glfNoticesSupports = glfNoticesSupports;
	}

	public void setGlfNoticesLegals(List<GlfNoticesLegal> glfNoticesLegals) {
		this.glfNoticesLegals = glfNoticesLegals;
	}

	public List<GlfNoticesProvider> getGlfNoticesProviders() {
		return glfNoticesProviders;
	}

	/**
	 * Replaces the list wholesale; passing null discards the empty default list.
	 */
	public void setGlfNoticesProviders(List<GlfNoticesProvider> glfNoticesProviders) {
		this.glfNoticesProviders = glfNoticesProviders;
	}
}
