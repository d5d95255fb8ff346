/*
 * Enum listing the two crawler operations: start and stop.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum CrawlerOperationEnum {

    START,

    STOP
}
