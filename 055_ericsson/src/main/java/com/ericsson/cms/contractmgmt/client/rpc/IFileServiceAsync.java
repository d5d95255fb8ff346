/*
 * Callback form of IFileService for GWT. The same methods take a trailing callback, which receives
 * the uploaded document or the delete result.
 */
package com.ericsson.cms.contractmgmt.client.rpc;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Asynchronous form of {@link IFileService}.
 */
public interface IFileServiceAsync {

	void uploadAttachment(String filePath, UiDocument uiDocument, AsyncCallback<UiDocument> callback);

	void deleteAttachment(Long uiDocumentId, UiDocumentType documentType, AsyncCallback<Boolean> callback);
}
