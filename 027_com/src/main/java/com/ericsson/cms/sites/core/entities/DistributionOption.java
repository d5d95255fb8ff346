/*
 * Distribution modes selectable for a DistributionSite, bound to XML via @XmlEnum.
 */
package com.ericsson.cms.sites.core.entities;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum DistributionOption {
    IMMEDIATE, TIMED, MANUAL, DEPENDSON
}
