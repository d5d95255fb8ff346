package com.ericsson.cms.categorymgmt.callback;

import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.categorymgmt.util.CategoryLicenseProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitlePersistCallback;
import com.sysavio.watchpoint.pmm.title.TitlePersistException;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * The Class TitlePersistCallback.
 */
public class TitlePersistCallback implements ITitlePersistCallback {

    /** The logger. */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitlePersistCallback.class));

    /** The category module. */
    private final CategoryLicenseProvider categoryModule = new CategoryLicenseProvider();

    /** The category manager. */
    private final ICategoryManager categoryManager;

    /**
     * The Constructor.
     */
    public TitlePersistCallback() {
        // The manager is looked up once, here, and kept for the life of this callback.
        categoryManager = getCategoryManager();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.pmm.title.ITitlePersistCallback#
     * onBeforePersist
     * (com.sysavio.watchpoint.pmm.entities.Title)
     */
    @Override
    public void onBeforePersist(Title title) throws TitlePersistException {
        // Do nothing at beginning of title creation
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.pmm.title.ITitlePersistCallback#onPersist(com
     * .sysavio.watchpoint.pmm.entities.Title)
     */
    @Override
    public void onPersist(Title title) throws TitlePersistException {
        // Draft titles never create categories; only a persist of a title in any other status
        // does.
        if (!TitleStatus.DRAFT.equals(title.getStatus())) {
            long webservicesBegin = System.currentTimeMillis();
            List<Field> fields = getCategoryPath(title);
            long webservicesEnd = System.currentTimeMillis();
            logger.debug("Time taken to getCategoryPath - time:" + (webservicesEnd - webservicesBegin) + " ms titleID = " + title.getId());

            // no title asset, nothing to create
            if (fields == null) {
                return;
            }

            // Each field value is a category path, trimmed before it is created.
            for (Field field : fields) {
                String path = field.getValue();

                if ((path == null) || (path.trim().length() < 1)) {
                    // A null or blank path is skipped; later fields in the list are still
                    // tried.
                    continue;
                }

                try {
                    // the manager returns nothing: a path it did not refuse is saved
                    categoryManager.createCategory(path.trim());
                    logger.debug("Saved category " + path);
                }
                catch (DuplicateCategoryException ex) {
                    // Duplicates are expected and logged at debug level only.
                    logger.debug("The category already exist for " + path);
                }
                catch (Exception ex) {
                    // Other failures are logged but not rethrown, so later paths are still tried
                    // and the title persist goes on.
                    logger.error("Could not save category " + path + " from title " + title.getId(), ex);
                }
            }
        }
    }

    /**
     * Gets the category path.
     *
     * @param title
     *            the title
     * @return the category path
     */
    private List<Field> getCategoryPath(Title title) {
        // Only the first TITLE asset is read; with none, null is returned and onPersist creates
        // nothing.
        List<Asset> list = title.getAssets("TITLE");

        if (list != null && !list.isEmpty()) {
            Asset titleAsset = list.get(0);
            return titleAsset.getFields("/Fields/Categories/Category/Text");
        }

        return null;
    }

    /**
     * Gets the category manager.
     *
     * @return the category manager
     */
    private ICategoryManager getCategoryManager() {
        String jndiName = "cms/CategoryManager/local";
        return InjectionUtil.injectInstance(jndiName, ICategoryManager.class);
    }
}
