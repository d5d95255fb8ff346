/*
 * Declares the GWT RPC contract for the category tree screen: fetching the whole tree, deleting a
 * category and checking a linked title. Its relative path is the same string
 * CategoryManagerServiceImpl returns from getRelativePath, so client and server meet at one URL
 * path.
 */
package com.ericsson.cms.categorymgmt.client.rpc;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.model.UICategoryTreeNode;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/category/categoryManagerService")
public interface ICategoryManagerService extends RemoteService {

    public List<UICategoryTreeNode> getCategoryTree() throws NeptuneException, UICategoryManagerException;

    /**
     * The server implementation returns true whenever no exception is thrown.
     */
    public boolean deleteCategory(Long categoryId) throws NeptuneException, UICategoryManagerException;

    /** @return whether the title associated with a category (its package) is still there */
    public boolean isAssociatedTitleStillExists(Long titleId) throws NeptuneException;
}
