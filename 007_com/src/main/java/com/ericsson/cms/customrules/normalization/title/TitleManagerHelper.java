package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a supporting class keeping the busyness logic for retrieving a Title object from TitleManager.
 *
 */
public class TitleManagerHelper {

    private static final String IDENTIFIER_ID_XPATH = "/Fields/Identifier/Id";
    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";

    /**
     * Get Title by a given PackageId.
     *
     * @param pkgAssetId The 'packageId' given by asset and passed as a target for rule
     * @return Retrieved<code>Title</code> reference of null
     */
    public static Title getTitleByIdentifierId(String pkgAssetId) {

        ITitleSearchService service = (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        ExpNode searchFields = buildSearchFields(pkgAssetId);
        List<Long> titleIds = service.getTitleIds(searchFields);

        // Only the first matching title is used. Any further titles sharing the package identifier
        // are ignored.
        if (titleIds != null && titleIds.size() > 0 ) {
            // getTitle throws rather than returning null, so a search hit for a missing title
            // surfaces as an exception, not a null.
            return getTitle(titleIds.get(0));
        }

        return null;
    }

    /**
     * Helper function to create search criteria (search fields)
     *        - Field1 - package identifier id
     * @return Search criteria object
     */
    private static ExpNode buildSearchFields(String field1Value) {
        ExpList searchFields = new ExpList();
        // Field1
        String field1Xpath = IDENTIFIER_ID_XPATH;
        String field1AssetType = "PACKAGE";
        List<String> values = new ArrayList<String>();
        values.add(field1Value);
        PredicateRightValue prv = new PredicateRightValue(field1Xpath, field1AssetType, FieldType.ASSET,
                values, LogicalOperator.EQUAL, false);
        searchFields.addItem(new ExpValue(prv));
        return searchFields;
    }

    /**
     * get TitleManager by injection.
     * @return ITitleManager reference
     */
    public static ITitleManager getTitleManager() {
        ITitleManager service = null;
        // Injection runs on every call, with no caching.
        service = (ITitleManager) InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE, ITitleManager.class);
        return service;
     }

    /**
     * retrieve Title from the TitleManager.
     * @return <code>Title</code> reference
     * @throws RuntimeException in case of any RuntimeException or null-value retrieved
     */
    public static Title getTitle(long titleId) {
        Title title = null;
        try {
            title = getTitleManager().get(titleId);
        } catch (RuntimeException e) {
            // Any runtime failure from the manager is reported as "does not exist", with the
            // original failure kept as the cause.
            throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
        }

        if (title == null) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.");
        }
        return title;
    }

    /**
     * Retrieve an active Title for update from the TitleManager.
     *
     * @param titleId Id of the Title
     * @return <code>Title</code> reference
     * @throws RuntimeException in case of any RuntimeException, null-value retrieved or inactive Title
     */
    public static Title getTitleForUpdate(long titleId) {
        Title title = null;
        try {
            title = getTitleManager().getForUpdate(titleId);
        } catch (RuntimeException e) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.", e);
        }

        if (title == null) {
            throw new RuntimeException("The title[" + titleId + "] does not exist.");
        }
        // Unlike getTitle, this also rejects inactive titles. An inactive title is reported as
        // deleted.
        if (!title.getIsActive()) {
            throw new RuntimeException("The title[" + title.getId() + "] has been deleted.");
        }
        return title;
    }

}
