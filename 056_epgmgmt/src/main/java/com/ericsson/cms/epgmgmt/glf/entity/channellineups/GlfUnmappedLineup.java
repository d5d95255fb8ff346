/*
 * Maps element u with no fields of its own; content comes only via GlfChannelLineupType.
 */
package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "u")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfUnmappedLineup extends GlfChannelLineupType {

}
