package com.ericsson.cms.search;

import org.apache.log4j.Logger;

import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleDeleteCallback;
import com.sysavio.watchpoint.pmm.title.ITitlePersistCallback;
import com.sysavio.watchpoint.pmm.title.TitleDeleteException;
import com.sysavio.watchpoint.pmm.title.TitlePersistException;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * Keeps the title index in step with the titles: a saved title is indexed again, a deleted one is
 * removed from its index. A failed index write is queued by the search service for a later sync,
 * so it never fails the title's own save or delete.
 */
public class ElasticSearchTitleCallback implements ITitlePersistCallback, ITitleDeleteCallback {

    private static final Logger logger = Logger.getLogger(ElasticSearchTitleCallback.class);

    private IElasticSearchService getService() {
        return ServiceRegistry.getDefault().lookup(IElasticSearchService.class);
    }

    @Override
    public void onBeforePersist(Title title) throws TitlePersistException {
    }

    @Override
    public void onPersist(Title title) throws TitlePersistException {
        try {
            getService().saveTitle(title);
        } catch (Exception e) {
            logger.error("Could not index title " + title.getId(), e);
        }
    }

    @Override
    public void onBeforeDelete(Title title) throws TitleDeleteException {
    }

    @Override
    public void onDelete(Title title) throws TitleDeleteException {
        try {
            getService().deleteTitle(ElasticSearchUtil.getTitleType(title), title);
        } catch (Exception e) {
            logger.error("Could not remove title " + title.getId() + " from the index", e);
        }
    }
}
