package com.ericsson.cms.prepack.license.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A featureKey element of the licence fingerprint: the feature id and the date (yyyy-MM-dd) the
 * feature stops, read by License.getExpireDate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FeatureKey {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String stop;

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getStop() {
		return stop;
	}

	public void setStop(final String stop) {
		this.stop = stop;
	}
}
