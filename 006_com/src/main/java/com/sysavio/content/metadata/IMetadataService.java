package com.sysavio.content.metadata;

import com.sysavio.workflow.core.service.Service;

/**
 * Metadata helpers for the workflow handlers: the XPath of a field named in a request.
 */
public interface IMetadataService extends Service {

    /**
     * @return the XPath of the field: the XPath a field alias stands for, else the text as given
     */
    String translateXPath(String xpath);
}
