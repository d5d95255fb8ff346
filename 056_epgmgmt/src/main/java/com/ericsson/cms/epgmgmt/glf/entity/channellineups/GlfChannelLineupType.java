package com.ericsson.cms.epgmgmt.glf.entity.channellineups;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Base of the GLF channel lineup kinds (analog, analog satellite, ATSC, DVB, DVB URN, Mediaroom URN, unmapped).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class GlfChannelLineupType {
}
