package com.ericsson.cms.epgmgmt.glf.entity.notices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The provider ("provider") entry of the GLF notices.
 */
@XmlRootElement(name = "provider")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfNoticesProvider {
}
