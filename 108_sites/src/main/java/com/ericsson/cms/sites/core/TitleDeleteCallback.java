package com.ericsson.cms.sites.core;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback;
import com.sysavio.watchpoint.pmm.title.TitleDeleteException;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Removes the local copies of a master title before the master itself is deleted.
 */
public class TitleDeleteCallback implements ITitleDeleteCallback {

    private static final Logger logger = Logger.getLogger(TitleDeleteCallback.class);

    /**
     * When a master title is about to be deleted, all its local titles are deleted.
     */
    @Override
    public void onBeforeDelete(Title title) throws TitleDeleteException {

        //is the title master
        if (title.getOriginalId() == null) {
            // A title with no original id is treated as a master. Local titles point back to it
            // through their original id.
            logger.info("Master title: [" + title + "] is being deleted. Attempting to delete all local titles.");
            //get all local copies
            ISiteManager siteManager = InjectionUtil.injectInstance(SiteManager.class, ISiteManager.class);
            // A null result means there are no copies to delete. Each copy is deleted through the
            // site manager.
            Collection<Title> localTitles = siteManager.getSiteCopies(title.getId());
            // Site copies are deleted by the site title manager.
            ISiteTitleManager siteTitleManager = InjectionUtil.injectInstance("cms/SiteTitleManager/local",
                    ISiteTitleManager.class);
            if (localTitles != null) {
                for (Title localTitle : localTitles) {
                    //delete them one by one
                    siteTitleManager.deleteTitle(localTitle.getId());
                }
            }
        }
    }

    /** not implemented */
    @Override
    public void onDelete(Title title) throws TitleDeleteException {
    }

}
