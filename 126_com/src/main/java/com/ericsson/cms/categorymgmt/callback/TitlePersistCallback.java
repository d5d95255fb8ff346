/*
 * Creates a category whenever a non-draft title is persisted, using the category path stored on
 * that title. onBeforePersist does nothing. onPersist first checks the license and skips draft
 * titles. It then reads the category text from the title's first TITLE asset and passes the
 * trimmed path to the category manager, which is looked up through JNDI when the callback is
 * constructed. License errors and category creation failures are logged rather than rethrown, so
 * they do not interrupt the title save.
 */
package com.ericsson.cms.categorymgmt.callback;

import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.categorymgmt.util.CategoryConfigurationProvider;
import com.ericsson.cms.categorymgmt.util.CategoryLicenseProvider;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitlePersistCallback;
import com.sysavio.watchpoint.pmm.title.TitlePersistException;

import java.util.List;

import org.apache.log4j.Logger;

public class TitlePersistCallback implements ITitlePersistCallback {
	private static final Logger logger = Logger.getLogger(TitlePersistCallback.class);
	private CategoryLicenseProvider categoryModule = new CategoryLicenseProvider();
	private CategoryConfigurationProvider config = new CategoryConfigurationProvider();
	/**
	 * The field initializer runs the JNDI lookup once per instance, when the callback is
	 * constructed.
	 */
	private ICategoryManager categoryManager = getCategoryManager();

	@Override
	public void onBeforePersist(Title title) throws TitlePersistException {
		// Do nothing.
	}

	@Override
	public void onPersist(Title title) throws TitlePersistException {
		try {
			// Without a license, the method logs and returns, and no category is created.
			if(!categoryModule.isLicensed()) {
				logger.error("Could not save category from title " + title.getId() + ", Category Manager is not licensed");
				return;
			}

			// Don't save category from draft titles.
			//
			if (title.getStatus() == TitleStatus.DRAFT)
				return;
			
			// Get the category path from the passed-in title.
			//
			String path = getCategoryPath(title);
			// A null, empty or whitespace-only path is skipped; for example, "   " trims to length
			// 0.
			if (path == null || path.trim().length() < 1)
				return;
			
			// If it does not exist, save it, if it is a duplicate, just ignore it.
			//
			try {
				// The path is trimmed before creation, so " News " is created as "News", although
				// the log line below prints the untrimmed value.
				categoryManager.createCategory(path.trim());
				logger.debug("Saved category " + path);
			}
			catch (DuplicateCategoryException ex) {
				// Ignore it
			} catch (Exception ex) {
				// Any other creation failure is logged with the title id, and onPersist still
				// returns normally.
				logger.error("Could not save category " + path + " from title " + title.getId(), ex);
			}
		} catch (InvalidLicenseException e) {
			// A failed license lookup is logged, and the method returns normally.
			logger.error("Error in obtaining the license for Category Manager " + e.getLocalizedMessage());
		}
	}
	
	private String getCategoryPath(Title title) {
		// Only the first asset of type "TITLE" is read, and any later ones are ignored. A null
		// result means there is nothing to save.
		List<Asset> assets = title.getAssets("TITLE");
		if (assets == null || assets.isEmpty())
			return null;
		Asset titleAsset = assets.get(0);
		Field field = titleAsset.getField("/Fields/Categories/Category/Text");
		if (field == null)
			return null;
		return field.getValue();
	}
	
	private ICategoryManager getCategoryManager() {
		String jndiName = "cms/CategoryManager/local";
		return (ICategoryManager) InjectionUtil.injectInstance(jndiName, ICategoryManager.class);
	}
}
