package com.sysavio.cms.rules.service.category;

/**
 * Told the progress and the outcome of an asynchronous rule run started through
 * {@link IEventHandlerJob#runRulesAsync}.
 */
public interface EventHandlerCallback {

    /**
     * @param correlationId the id the run was started with
     * @param success false when the run failed; message then says why
     * @param message a status text
     * @param percent how far the run is, 100 when it has completed
     */
    void onMessage(String correlationId, boolean success, String message, int percent);
}
