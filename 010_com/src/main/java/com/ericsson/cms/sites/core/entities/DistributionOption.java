/*
 * Enumerates three distribution options, which JAXB binds to XML as an enum.
 */
package com.ericsson.cms.sites.core.entities;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum DistributionOption{
	IMMEDIATE,
	TIMED,
	MANUAL;
}
