package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

/**
 * Makes and refreshes site copies of titles (a copy keeps the id of its original as original id).
 */
public interface ITitleCopyService extends Service {

	/**
	 * Creates a copy of the title.
	 * 
	 * @param titleId the title to copy
	 * @param save the copy is saved (every caller passes true)
	 * @return the copy
	 */
	Title createTitleCopy(long titleId, boolean save) throws TitleCopyException;

	/**
	 * Overwrites a copy with the current content of its original title.
	 * 
	 * @param copiedTitleId the copy
	 * @return the refreshed copy
	 */
	Title overwriteTitleCopy(long copiedTitleId) throws TitleCopyException;

	/**
	 * @param copiedTitleId the copy
	 * @return the title the copy was made from
	 */
	Title getOriginalTitle(long copiedTitleId);
}
