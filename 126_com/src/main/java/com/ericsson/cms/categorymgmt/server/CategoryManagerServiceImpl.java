/*
 * Serves the category tree screen on the server. It checks permissions, hands reads and deletes to
 * the injected category manager, and turns CatCategory entities into UICategoryTreeNode objects
 * for the client. getCategoryTree first reads the display length from UI properties into a static
 * field, then converts the tree recursively, shortening long names to that length. Manager
 * exceptions are rethrown as UICategoryManagerException, the type the RPC interface declares. The
 * title check fetches a separate title manager on each call.
 */
package com.ericsson.cms.categorymgmt.server;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.model.UICategoryTreeNode;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerService;
import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.exception.CategoryManagerException;
import com.ericsson.cms.categorymgmt.server.util.UIPropertyReader;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The server side implementation of the RPC service.
 */
public class CategoryManagerServiceImpl implements ICategoryManagerService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(CategoryManagerServiceImpl.class);

    /**
     * Looked up by name when the instance is created and reused by every call.
     */
    private ICategoryManagerLocal categoryManager = InjectionUtil.injectInstance("cms/CategoryManager/local",
            ICategoryManagerLocal.class);

    private final static int DEFAULT_CATEGORYNAME_LENGTH = 25;
    private final static String CATEGORYTREE_CATEGORYNAME_DISPLAY_LENGTH_KEY = "CategoryTree.CategoryName.Display.Length";
    /**
     * Static, so all instances and calls share it. getCategoryTree assigns it before converting
     * and convertToUICategoryTreeNode reads it, so conversion has to follow that assignment.
     */
    private static int categoryNameDisplayLength = 0;

    @Override
    public String getRelativePath() {
        // Same path as the annotation on ICategoryManagerService.
        return "service/category/categoryManagerService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    @Override
    public List<UICategoryTreeNode> getCategoryTree() throws NeptuneException, UICategoryManagerException {
        try {
            NeptuneAuthorizationManager.isAuthorized(new String[] {
                "CategoryManager_View" });
            List<CatCategory> topLevelCateogiers = null;

            List<UICategoryTreeNode> tree = new ArrayList<UICategoryTreeNode>();
            topLevelCateogiers = categoryManager.getCategoryTree();

            // Re-read on every request, so a changed property takes effect on the next tree load.
            categoryNameDisplayLength = getCategoryNameDisplayLength();

            logger.debug("CategoryName Display Length: " + categoryNameDisplayLength);

            if (topLevelCateogiers != null) {
                for (CatCategory category : topLevelCateogiers) {
                    // skip categories without an id
                    if (category.getId() != null) {
                        // Only top-level entries are filtered this way; children are converted
                        // without an id check.
                        tree.add(convertToUICategoryTreeNode(category));
                    }
                }
            }
            return tree;
        } catch (CategoryManagerException e) {
            // Wraps the whole exception here, whereas deleteCategory passes on only its message.
            throw new UICategoryManagerException(e);
        }
    }

    private UICategoryTreeNode convertToUICategoryTreeNode(CatCategory category) {
        UICategoryTreeNode uiNode = new UICategoryTreeNode();
        uiNode.setId(category.getId());
        String name = category.getName();
        // Example with length 25: a 30-character name becomes its first 25 characters plus "...",
        // 28 characters in all, while a name of 25 characters or fewer is kept as is.
        if (!name.isEmpty() && name.length() > categoryNameDisplayLength) {
            name = name.substring(0, categoryNameDisplayLength) + "...";
        }
        uiNode.setName(name);

        // Recurses depth-first, so the UI node mirrors the whole entity subtree in the order
        // getChildren yields it.
        if (category.getChildren() != null) {
            for (CatCategory childCategory : category.getChildren()) {
                uiNode.addChild(convertToUICategoryTreeNode(childCategory));
            }
        }
        return uiNode;
    }

    /**
     * Falls back to 25 when the property is missing, not a number, zero or negative. Surrounding
     * spaces are trimmed first, so " 40 " yields 40.
     */
    private int getCategoryNameDisplayLength() {
        UIPropertyReader reader = new UIPropertyReader();
        String lenStr = reader.getInfo().get(CATEGORYTREE_CATEGORYNAME_DISPLAY_LENGTH_KEY);
        try {
            if (lenStr != null) {
                int len = Integer.parseInt(lenStr.trim());
                return len > 0 ? len : DEFAULT_CATEGORYNAME_LENGTH;
            }
        } catch (Exception ex) {
            return DEFAULT_CATEGORYNAME_LENGTH;
        }
        return DEFAULT_CATEGORYNAME_LENGTH;
    }

    @Override
    public boolean deleteCategory(Long id) throws NeptuneException, UICategoryManagerException {
        try {
            NeptuneAuthorizationManager.isAuthorized(new String[] {
                "CategoryManager_Delete" });
            categoryManager.remove(id);
        } catch (CategoryManagerException cme) {
            throw new UICategoryManagerException(cme.getMessage());
        }
        // Reaching this line means remove threw no CategoryManagerException, so the method returns
        // true whenever it returns at all.
        return Boolean.TRUE;
    }

    @Override
    public boolean isAssociatedTitleStillExists(Long titleId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "CategoryManager_View" });
        return InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class).isExisting(titleId);
    }
}
