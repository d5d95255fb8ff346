package com.ericsson.cms.mediafirst.entity;

/**
 * Body of "create title" (POST /v1/ingest/titles): the ingest template and the title metadata as
 * sent by the workflow.
 */
public class CreateTitleRequest {

    private String templateId;
    private String metadata;

    public CreateTitleRequest() {
    }

    public CreateTitleRequest(String templateId, String metadata) {
        this.templateId = templateId;
        this.metadata = metadata;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
