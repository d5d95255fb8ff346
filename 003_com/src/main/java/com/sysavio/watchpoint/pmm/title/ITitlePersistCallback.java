package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Called around each title save; implementations are found through META-INF/services.
 */
public interface ITitlePersistCallback
{
	void onBeforePersist(Title title) throws TitlePersistException;

	void onPersist(Title title) throws TitlePersistException;
}
