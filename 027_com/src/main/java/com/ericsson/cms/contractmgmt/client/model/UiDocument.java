/*
 * Describes one stored document by key, parent id, file name and UiDocumentType. No constructor is
 * declared, so the implicit one leaves all four fields null until their setters run, and nothing
 * here validates any of them.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiDocument implements IsSerializable {
	private Long key;
    private Long parentId;
    private String fileName;
    private UiDocumentType documentType;

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public UiDocumentType getDocumentType()
    {
        return documentType;
    }

    public void setDocumentType(UiDocumentType documentType)
    {
        this.documentType = documentType;
    }

    public Long getKey() {
		return key;
	}
	
	public void setKey(Long key) {
		this.key = key;
	}	

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}
}
