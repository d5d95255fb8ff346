/*
 * Empty marker interface; only whether a class implements it matters.
 */
package com.ericsson.epgmgr.plugin;

public interface DeltaExportFeature {
	
}
