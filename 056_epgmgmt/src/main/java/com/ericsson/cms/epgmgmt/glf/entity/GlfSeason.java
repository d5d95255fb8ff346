package com.ericsson.cms.epgmgmt.glf.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Binds a seasons element holding repeated s children, each unmarshalled as a GlfSeriesSeason. The
 * list starts empty, and the getter returns it directly, so changes to it reach the marshalled
 * output.
 */
@XmlRootElement(name = "seasons")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfSeason {

	@XmlElement(name = "s")
	private List<GlfSeriesSeason> season = new ArrayList<GlfSeriesSeason>();

	/**
	 * @return the season
	 */
	public List<GlfSeriesSeason> getSeason() {
		return season;
	}

	/**
	 * @param season
	 *            the season to set
	 */
	public void setSeason(List<GlfSeriesSeason> season) {
		this.season = season;
	}

}
