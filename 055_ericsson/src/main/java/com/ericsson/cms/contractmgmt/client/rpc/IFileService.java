package com.ericsson.cms.contractmgmt.client.rpc;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Attaches an uploaded file to a copyright holder, contract, deal or licence, or removes it.
 */
@RemoteServiceRelativePath("service/contract/fileService")
public interface IFileService extends RemoteService {

	UiDocument uploadAttachment(String filePath, UiDocument uiDocument) throws NeptuneException;

	Boolean deleteAttachment(Long uiDocumentId, UiDocumentType documentType);
}
