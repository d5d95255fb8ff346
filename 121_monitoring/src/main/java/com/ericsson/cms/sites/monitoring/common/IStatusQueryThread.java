package com.ericsson.cms.sites.monitoring.common;

import java.io.File;
import java.util.Date;
import java.util.Set;

/**
 * Interface for threads that poll the title discovery service
 */
public interface IStatusQueryThread extends IExecutableTask {
    /**
     * Gets the id.
     *
     * @return
     *        The ID.
     */
    String getId();

    /**
     * Sets the id.
     *
     * @param value
     *        The ID.
     */
    void setId(String value);

    /**
     * Gets the status listener.
     *
     * @return
     *        The status listener instance.
     */
    IStatusListener getListener();

    /**
     * Sets the status listener.
     *
     * @param value
     *        The status listener instance.
     */
    void setListener(IStatusListener value);

    /**
     * Gets the external ids associated with the current query thread.
     *
     * @return
     *    The external ids associated with the current query thread.
     */
    Set<String> getExternalIds();

    /**
     * Sets the external ids associated with the current query thread.
     *
     * @param value
     *    The external ids associated with the current query thread.
     */
    void setExternalIds(Set<String> value);

    /**
     * Gets the query service.
     *
     * @return
     *    The query service.
     */
    IStatusQueryServiceFacade getQueryService();

    /**
     * Sets the query service.
     * @param value
     *    The query service.
     */
    void setQueryService(IStatusQueryServiceFacade value);

    /**
     * Gets the last update.
     *
     * @return
     *    The last update.
     */
    Date getLastUpdate();

    /**
     * Sets the last update.
     *
     * @param value
     *    The last update.
     */
    void setLastUpdate(Date value);

    /**
     * Gets the last modify time.
     *
     * @return
     *    The last modify time.
     */
    // A thread that watches no configuration file of its own (the status plug-ins) keeps none of
    // the following.
    default Long getLastModifyTime() {
        return null;
    }

    /**
     * Sets the last modify time.
     *
     * @param value
     *    The last modify time.
     */
    default void setLastModifyTime(Long value) {
    }

    /**
     * Gets the path to the directory where config files are hosted.
     *
     * @return
     *    The configuration directory.
     */
    default File getConfigDirectory() {
        return null;
    }

    /**
     * Sets the path to the directory where config files are hosted.
     *
     * @param value
     *    The configuration directory.
     */
    default void setConfigDirectory(File value) {
    }

    /**
     * Gets the config.
     *
     * @return
     *    Configuration file path.
     */
    default File getConfigFile() {
        return null;
    }

    /**
     * Sets the config.
     *
     * @param value
     *    Configuration file path.
     */
    default void setConfigFile(File value) {
    }
}
