package com.sysavio.cms.portal.ui.title.client.model.uiservice;

/**
 * The result of an operation a title UI service runs for a screen (e.g. assets added to a licence):
 * the message to show, or null when there is none.
 */
public interface IOperationResult {

    String getMessage();
}
