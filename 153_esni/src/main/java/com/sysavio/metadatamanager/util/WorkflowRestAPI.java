package com.sysavio.metadatamanager.util;

import com.ericsson.cms.sites.core.SSLRestClient;

/**
 * Calls on the workflow server's REST API: a process action (e.g. Retry) on a work order, posted
 * as {"operation" : action} to /workflow/process/&lt;work order id&gt; at the REST client's base URL.
 */
public final class WorkflowRestAPI {

    private static final String PROCESS_POST_PREFIX = "/workflow/process/";
    private static final WorkflowRestAPI INSTANCE = new WorkflowRestAPI();

    private WorkflowRestAPI() {
    }

    public static WorkflowRestAPI getInstance() {
        return INSTANCE;
    }

    /** Posts the action on the work order; gives the HTTP status of the answer. */
    public int sendProcessAction(String workOrderId, String action) throws Exception {
        String body = "{\"operation\" : \"" + action + "\"}";
        SSLRestClient client = new SSLRestClient();
        client.getResponse(PROCESS_POST_PREFIX + workOrderId, "POST", "application/json", body);
        return client.getResponseCode();
    }
}
