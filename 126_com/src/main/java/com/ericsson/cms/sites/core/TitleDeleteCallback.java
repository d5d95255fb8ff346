/*
 * Runs before a title is deleted: a title with no original id counts as a master, and every site
 * copy that ISiteManager.getSiteCopies returns for it is deleted one at a time through
 * deleteTitle. Titles that have an original id are left as they are, and onDelete does nothing.
 */
package com.ericsson.cms.sites.core;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback;
import com.sysavio.watchpoint.pmm.title.TitleDeleteException;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Callback that ensures that all local titles are deleted when a user
 * deletes a master title.
 */
public class TitleDeleteCallback implements ITitleDeleteCallback {

	private static final Logger logger = Logger.getLogger(TitleDeleteCallback.class);

	public void onBeforeDelete(Title title) throws TitleDeleteException {
		// Only do this for master titles
		if (title.getOriginalId() == null) {
			logger.info("Master title: [" + title + "] is being deleted. Attempting to delete all local titles.");
			// The site manager is resolved on each call through InjectionUtil from the SiteManager
			// class.
			ISiteManager siteManager = (ISiteManager)InjectionUtil.injectInstance(SiteManager.class, ISiteManager.class);
			Collection<Title> localTitles = siteManager.getSiteCopies(title.getId());
			if (localTitles != null) {
				for (Title localTitle : localTitles) {
					siteManager.deleteTitle(localTitle.getId());
				}
			}
		}
	}

	public void onDelete(Title title) throws TitleDeleteException {
	}

}
