package com.ericsson.cms.scheduling.ui.client;

/**
 * Helpers of the schedule and execution lists.
 */
public final class SchedulesListUtils {

	/** The width in pixels a character of the list's font takes, roughly. */
	private static final int CHAR_WIDTH = 7;

	private static final String ELLIPSIS = "...";

	private SchedulesListUtils() {
	}

	/**
	 * The association description cut to what a cell this many pixels wide shows, ending in "..."
	 * when cut; empty for none.
	 */
	public static String getTruncatedAssociationDescription(String description, int cellWidth) {
		if (description == null) {
			return "";
		}
		int maxChars = Math.max(cellWidth / CHAR_WIDTH, ELLIPSIS.length() + 1);
		if (description.length() <= maxChars) {
			return description;
		}
		return description.substring(0, maxChars - ELLIPSIS.length()) + ELLIPSIS;
	}
}
