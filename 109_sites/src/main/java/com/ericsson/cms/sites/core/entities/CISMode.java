/*
 * Enumerates the CIS modes a distribution site can carry, mapped as an XML enum.
 */
package com.ericsson.cms.sites.core.entities;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum CISMode
{
    STDADI30,
    BLACKARROWADI30,
    STDADI11
}
