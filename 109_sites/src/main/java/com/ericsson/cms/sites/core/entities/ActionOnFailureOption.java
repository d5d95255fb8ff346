/*
 * Lists the options for a site's action on failure; RETRY is the only constant, bound as an XML
 * enum.
 */
package com.ericsson.cms.sites.core.entities;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum ActionOnFailureOption
{
    RETRY;
}
