package com.sysavio.cms.portal.content.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * The content specification's tables (the columns of the title lists), by table name.
 */
@RemoteServiceRelativePath("service/content/SpecificationService")
public interface SpecificationService extends RemoteService
{
    UiTable getTable(String tableName) throws NeptuneException;
}
