package com.ericsson.cms.scheduler;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implemented by each component that can act as a source of entities and parameters for work order
 * schedules; clients are looked up by getName.
 */
public interface IWOSchedulerClient {

    /**
     * Gets the name.
     *
     * @return the name
     */
    String getName();

    /**
     * Gets the display name.
     *
     * @return the display name
     */
    String getDisplayName();

    /**
     * Gets the all entities.
     *
     * @return the all entities
     */
    Map<Long, String> getAllEntities();

    /**
     * Get parameters required to set workorder filtering.
     *
     * @return the parameters for filter
     */
    List<Node> getParametersForFilter();

    /**
     * Gets the parameters for workorder mapping.
     *
     * @param templateMode whether to pick up default parameters in default template mode
     *
     * @return the parameters for workorder mapping
     */
    List<Node> getParametersForWorkOrderMapping(boolean templateMode);

    /**
     * Gets the execution context.
     *
     * @param title the title id
     * @param filterName the filter name. If null is passed in this parameter, the default behavior is expected
     * @param date the date
     *
     * @return the execution context
     */
    ExecutionContext getExecutionContext(Long title, String filterName, Date date);

    /**
     * Gets the parameter values for work order mapping.
     *
     * @param entityId the entity id
     *
     * @return the parameter values for work order mapping
     */
    Map<String, String> getParameterValuesForWorkOrderMapping(Long entityId);

}
