package com.ericsson.cms.taskcomplete.monitor;

import com.ericsson.cms.prepack.cache.entity.IDistributedObject;

/**
 * Base for the periodically scheduled check of the completion state of cached task entries.
 *
 * @param <T> type of the cached task entry
 */
public abstract class BaseTaskCompleteMonitor<T extends IDistributedObject> implements Runnable {

    /**
     * Key and values describing a cached entry's completion state.
     */
    protected static final String COMPLETE_STATE = "completeState";

    protected static final String EXPIRED = "expired";

    protected static final String COMPLETED = "completed";

}
