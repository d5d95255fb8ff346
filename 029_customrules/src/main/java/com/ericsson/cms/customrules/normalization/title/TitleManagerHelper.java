package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The <code>TitleManagerHelper</code> class provides operations to retrieve
 * the existing title.
 * 
 */
public class TitleManagerHelper {

	private static final String IDENTIFIER_ID_XPATH = "/Fields/Identifier/Id";
	private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";    //$NON-NLS-1$

	/**
	 * Gets the title based on package AssetId.
	 * @param pkgAssetId The AssetId from the Package
	 * @return A {@link Title} instance or <code>null</code> if the title does not exist.
	 */
	public static Title getTitleByIdentifierId(String pkgAssetId) {
		ITitleSearchService service = ServiceRegistry.getDefault().lookup(
				ITitleSearchService.class);

		ExpNode searchFields = buildSearchFields(pkgAssetId);

		List<Long> titleIds = service.getTitleIds(searchFields);
		// When several titles share the identifier, the first id returned by the search is used.
		if (titleIds != null && titleIds.size() > 0) {
			return getTitle(titleIds.get(0));
		}

		return null;
	}

	/**
	 * Build search fields from field1 value
	 * @param field1Value the package identifier id to search for
	 * @return a ExpList instance with search fields.
	 */
	private static ExpNode buildSearchFields(String field1Value) {
		ExpList searchFields = new ExpList();

		String field1Xpath = IDENTIFIER_ID_XPATH;
		// The search matches the package asset's Identifier Id field for equality against the
		// single given value.
		String field1AssetType = "PACKAGE";

		List<String> values = new ArrayList<String>();
		values.add(field1Value);
		PredicateRightValue prv = new PredicateRightValue(field1Xpath, field1AssetType, FieldType.ASSET,
				values, LogicalOperator.EQUAL, false);
		searchFields.addItem(new ExpValue(prv));

		return searchFields;
	}

	/**
	 * Gets title manager object.
	 * @return ITitleManager instance
	 */
	public static ITitleManager getTitleManager() {
		ITitleManager service = null;
		try {
			service = (ITitleManager) InitialContext.doLookup(TITLE_MANAGER_SERVICE);
			return service;
		} catch (NamingException e) {
			String msg = "Failed to lookup the Title Manager service(" + //$NON-NLS-1$
			TITLE_MANAGER_SERVICE + ")."; //$NON-NLS-1$
			// The naming exception is not attached as the cause, so only this message reaches the
			// caller.
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Retrieves title from CMS. If title is not found or an exception occures it throws an exception.
	 * 
	 * @param titleId ID of the title.
	 * @return Title instance.
	 */
	public static Title getTitle(long titleId) {
		Title title = null;

		try {
			title = getTitleManager().get(titleId);
		} catch (RuntimeException e) {
			throw new RuntimeException("The title[" + titleId + "] does not exist.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (title == null) {
			throw new RuntimeException("The title[" + titleId + "] does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return title;
	}

	/**
	 * Retrieves title from CMS for update. If title is not found or an exception occures it throws an exception.
	 * 
	 * @param titleId ID of the title.
	 * @return Title instance.
	 */
	public static Title getTitleForUpdate(long titleId) {
		Title title = null;

		try {
			title = getTitleManager().getForUpdate(titleId);
		} catch (RuntimeException e) {
			throw new RuntimeException("The title[" + titleId + "] does not exist.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (title == null) {
			throw new RuntimeException("The title[" + titleId + "] does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (!title.getIsActive()) {
			throw new RuntimeException("The title[" + title.getId() + "] has been deleted."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return title;
	}
}
