/*
 * Binds a standalone channels element holding c channel elements directly, with no extra wrapper.
 * The list starts empty, so getChannel returns an empty list until channels are added or
 * unmarshalled.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "channels")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfChannels {
	
	@XmlElement(name = "c")
	private List<GlfChannel> channel = new ArrayList<GlfChannel>();

	public List<GlfChannel> getChannel() {
		return channel;
	}

	public void setChannel(List<GlfChannel> channel) {
		this.channel = channel;
	}
}
