/*
 * Export formats chosen by the caller of exportGuideData and tested through EtvFormatUtil.
 */
package com.ericsson.cms.epgmgmt.export;

public enum ExportETVTypeEnum {
	ETV_18, ETV_20, ETV_MIX
}
