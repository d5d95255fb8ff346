/*
 * Predicates telling which ETV export format an ExportETVTypeEnum value is; each compares the
 * constant's name case-insensitively against one constant. A null argument throws
 * NullPointerException from name().
 */
package com.ericsson.cms.epgmgmt.export;

public final class EtvFormatUtil {
	private EtvFormatUtil(){}
	public static boolean isETV18(ExportETVTypeEnum etvFormat) {
		boolean result = false;
		if (etvFormat.name().equalsIgnoreCase(ExportETVTypeEnum.ETV_18.name()))
			result = true;
		return result;
	}
 
	public static boolean isETV20(ExportETVTypeEnum etvFormat) {
		boolean result = false;
		if (etvFormat.name().equalsIgnoreCase(ExportETVTypeEnum.ETV_20.name()))
			result = true;
		return result;
	}

	public static boolean isETVMIX(ExportETVTypeEnum etvFormat) {
		boolean result = false;
		if (etvFormat.name().equalsIgnoreCase(ExportETVTypeEnum.ETV_MIX.name()))
			result = true;
		return result;
	}
}
