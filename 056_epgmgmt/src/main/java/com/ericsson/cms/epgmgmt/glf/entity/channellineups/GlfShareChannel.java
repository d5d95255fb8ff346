package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A channel sharing an analog lineup entry (list of GlfAnalogChannelLineup).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfShareChannel {
}
