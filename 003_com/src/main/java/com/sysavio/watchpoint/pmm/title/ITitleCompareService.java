/*
 * Compares two titles, a title with one of its versions, two versions of one title, or a copy with
 * its original; each pairing comes as a full report or as a yes/no check.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.workflow.core.service.Service;

/**
 * Compares titles and title versions.
 */
public interface ITitleCompareService extends Service {

	ITitleCompareReport compareTitles(Title title1, Title title2);

	ITitleCompareReport compareTitleWithVersion(long titleId, String version);

	ITitleCompareReport compareTitleVersions(long titleId, String version1, String version2);

	/**
	 * Only the copy's id is passed; the other side of the comparison is not an argument.
	 */
	ITitleCompareReport compareTitleWithCopy(long copiedTitleId);

	boolean areTitlesDifferent(Title title1, Title title2);

	boolean isTitleDifferentFromVersion(long titleId, String version);

	boolean areTitleVersionsDifferent(long titleId, String version1, String version2);

	boolean isTitleDifferentFromCopy(long copiedTitleId);
}
