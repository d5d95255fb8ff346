/*
 * Shared string constants naming a program table and four settings, held in an abstract class with
 * no instance members.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class UiMEFieldsSetting implements IsSerializable {
	public static final String PROGRAM_TABLE_NAME = "program";
	public static final String QUERYBYFIELDS_NAME = "QueryByFields";
	public static final String PENHANCINGFIELDS_NAME = "EnhancingFields";
	public static final String INGESTBYLEADINGTASK_NAME = "IngestByLeadingTask";
	public static final String SINCELASTME_NAME = "SinceLastME";
}
