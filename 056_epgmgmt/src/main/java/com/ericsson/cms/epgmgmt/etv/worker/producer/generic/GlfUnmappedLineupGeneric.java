/*
 * Declares a public class with no fields or methods, so it builds no records.
 */
package com.ericsson.cms.epgmgmt.etv.worker.producer.generic;

public class GlfUnmappedLineupGeneric {

}
