package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.workflow.core.service.Service;

/**
 * Adds and edits the files of titles.
 */
public interface ITitleFileManager extends Service {

	ISavedTitle registerFile(TitleFileRequest request) throws TitleServiceException;
}
