package com.ericsson.cms.sites.monitoring.common;

/**
 * An abstraction of a Task that can be executed.
 */
public interface IExecutableTask {
    /**
     * The execution method.
     */
    void execute();
}
