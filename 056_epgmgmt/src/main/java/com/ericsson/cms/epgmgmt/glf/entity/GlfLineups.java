/*
 * Maps the lineups element under glf: headends wrapped in headends with one h each, areas wrapped
 * in areas with one a each, and a single channellineups element. Both lists start empty and still
 * write their wrappers when empty. channelLineups starts null and is left out until set.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "lineups")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfLineups {

	@XmlElementWrapper(name = "headends")
	@XmlElement(name = "h")
	private List<GlfHeadend> headendsList = Lists.newArrayList();

	@XmlElementWrapper(name = "areas")
	@XmlElement(name = "a")
	private List<GlfAreas> areasList = Lists.newArrayList();

	@XmlElement(name = "channellineups")
	private GlfchannelLineups channelLineups;

	public GlfchannelLineups getChannelLineups() {
		return channelLineups;
	}

	public void setChannelLineups(GlfchannelLineups channelLineups) {
		this.channelLineups = channelLineups;
	}

	public List<GlfHeadend> getHeadendsList() {
		return headendsList;
	}

	public void setHeadendsList(List<GlfHeadend> headendsList) {
		// Stores the caller's list reference, and a null list drops the headends wrapper from the
		// output.
		this.headendsList = headendsList;
	}

	public List<GlfAreas> getAreasList() {
		return areasList;
	}

	public void setAreasList(List<GlfAreas> areasList) {
		this.areasList = areasList;
	}

}
