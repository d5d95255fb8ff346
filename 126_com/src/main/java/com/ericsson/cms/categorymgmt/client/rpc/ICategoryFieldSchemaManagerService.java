/*
 * Declares the GWT RPC contract the client uses to read category field schemas, load a category
 * node by id or in its default form, and save a node. GWT binds it to the server path given in the
 * annotation, relative to the module base URL.
 */
package com.ericsson.cms.categorymgmt.client.rpc;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchema;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.ericsson.cms.categorymgmt.client.validation.UICategoryValidationException;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/category/categoryFieldSchemaManagerService")
public interface ICategoryFieldSchemaManagerService extends RemoteService {

    public List<UICategoryFieldSchema> getCategoryFieldSchema() throws NeptuneException, UICategoryManagerException;

    public UICategoryNode getUICategoryNode(Long categoryId) throws NeptuneException, UICategoryManagerException;

    public UICategoryNode getDefaultUICategory(Long categoryId) throws NeptuneException, UICategoryManagerException;

    /**
     * Returns a Long for the saved category; validation problems arrive as
     * UICategoryValidationException, kept apart from general manager failures.
     */
    public Long saveCategory(UICategoryNode node, boolean bFlag) throws NeptuneException, UICategoryValidationException, UICategoryManagerException;
}
