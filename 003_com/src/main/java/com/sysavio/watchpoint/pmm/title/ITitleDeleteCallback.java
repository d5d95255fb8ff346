package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Called around each title delete; implementations are found through META-INF/services.
 */
public interface ITitleDeleteCallback
{
	void onBeforeDelete(Title title) throws TitleDeleteException;

	void onDelete(Title title) throws TitleDeleteException;
}
