/*
 * Before a title is deleted, removes all of its site copies when it is a master title and leaves
 * other titles untouched. Any failure becomes a TitleDeleteException that stops the delete, and
 * the after-delete hook does nothing.
 */
package com.ericsson.cms.sites.core;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback;
import com.sysavio.watchpoint.pmm.title.TitleDeleteException;

import java.util.Collection;

import org.apache.log4j.Logger;

public class TitleDeleteCallback implements ITitleDeleteCallback
{
	private static final Logger logger = Logger.getLogger(TitleDeleteCallback.class);
	
	
	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback#onBeforeDelete(com.sysavio.watchpoint.pmm.entities.Title)
	 */
	public void onBeforeDelete(Title title) throws TitleDeleteException
	{	
		try
		{
			// Titles that carry an original id skip the cleanup entirely.
			if(title.getOriginalId() == null) 
			{
				// This is a master title
				logger.info("Master title: [" + title + "] is being deleted." +
				" Attempting to delete all local titles.");
	
				// Delete all local (site) copies
				ISiteManager siteManager = (ISiteManager)InjectionUtil.injectInstance
						(SiteManager.class, ISiteManager.class);
				// Copies are found by the master's id and removed one at a time through the site
				// manager; a null collection means there is nothing to delete.
				Collection<Title> localTitles = siteManager.getSiteCopies(title.getId());
				if(localTitles != null) 
				{
					for(Title localTitle : localTitles) 
					{
						siteManager.deleteTitle(localTitle.getId());
					}
				}			
			}
		}			
		catch (Exception e) {
			logger.error("Failed to delete Title [" + title + "] due to problems deleting its site copies");
			// Any exception, whether from the site manager lookup or from deleting a single copy,
			// is reported under the SITE_TITLE code with its message and a hint appended.
			throw new TitleDeleteException("SITE_TITLE", e.getMessage()+". Delete or Re-target offers to successfully delete title", e);
		}			
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback#onDelete(com.sysavio.watchpoint.pmm.entities.Title)
	 */
	public void onDelete(Title title) throws TitleDeleteException {
	}
}
