/*
 * Binds a fingerprint element. The method and print values come from XML attributes, and repeated
 * featureKey and capacityKey child elements fill the two lists, one entry per element with no
 * wrapper element.
 */
package com.ericsson.cms.prepack.license.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Fingerprint {

	/**
	 * This is an int attribute, so a document that omits it leaves the value 0.
	 */
	@XmlAttribute
	private int method;
	@XmlAttribute
	private String print;
	@XmlElement(name = "featureKey")
	private List<FeatureKey> featureKeys;
	@XmlElement(name = "capacityKey")
	private List<CapacityKey> capacityKeys;

	public Fingerprint() {}

	/**
	 * This constructor leaves capacityKeys null, so call setCapacityKeys when building a
	 * fingerprint that needs capacity keys.
	 */
	public Fingerprint(final int method, final String print, final List<FeatureKey> featureKeys) {
		this.method = method;
		this.print = print;
		this.featureKeys = featureKeys;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(final int method) {
		this.method = method;
	}

	public String getPrint() {
		return print;
	}

	public void setPrint(final String print) {
		this.print = print;
	}

	public List<FeatureKey> getFeatureKeys() {
		return featureKeys;
	}

	public void setFeatureKeys(final List<FeatureKey> featureKeys) {
		this.featureKeys = featureKeys;
	}

	public List<CapacityKey> getCapacityKeys() {
		return capacityKeys;
	}

	public void setCapacityKeys(final List<CapacityKey> capacityKeys) {
		this.capacityKeys = capacityKeys;
	}
}
