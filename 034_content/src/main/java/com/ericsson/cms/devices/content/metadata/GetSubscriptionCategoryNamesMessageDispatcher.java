/*
 * Looks up a title by the request's titleId and returns, under categoryNames, the category names
 * of its first TITLE asset that belong to the requested subscription. Each Category node under the
 * asset's metadata is handed to MetadataTableFieldsHelper as a map from field XPath to value, and
 * the lambda picks the name out of each one. If the title is missing, or has no TITLE asset, the
 * ack carries an empty list.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.MetadataTableFieldsHelper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class GetSubscriptionCategoryNamesMessageDispatcher extends ContentMessageDispatcher {

    /**
     * The Text and Domain XPaths are built from the root, so they name the children of each
     * Category node and match the keys the helper passes to the lambda.
     */
    private static final String CATEGORY_ROOT_XPATH = "/Fields/Categories/Category";
    private static final String CATEGORY_NAME_XPATH = CATEGORY_ROOT_XPATH + "/Text";
    private static final String CATEGORY_DOMAIN_XPATH = CATEGORY_ROOT_XPATH + "/Domain";

    /**
     * Request keys; validateRequired needs both before any lookup happens.
     */
    private static final String TITLE_ID = "titleId";
    private static final String SUBSCRIPTION_NAME = "subscriptionName";

    /**
     * Response key under which the list of names is put on the ack message.
     */
    private static final String CATEGORY_NAMES = "categoryNames";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSubscriptionCategoryNamesMessageDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

        Util.validateRequired(request, TITLE_ID, SUBSCRIPTION_NAME);

        final long titleId = Util.getLongValue(request, TITLE_ID);
        final String subscriptionName = Util.getStringValueTrimmed(request, SUBSCRIPTION_NAME);

        logger.debug(String.format("TITLE_ID: %s. SUBSCRIPTION_NAME: %s", titleId, subscriptionName));

        // Stays empty unless a title is found, so a missing title still yields an ack with an
        // empty list rather than no value.
        List<String> categoryNamesList = Collections.emptyList();
        Title title = getTitle(titleId);
        if (title != null) {
            // Only the first TITLE asset is read; any others are ignored.
            List<Asset> assets = title.getAssets(AssetType.TITLE.name());
            List<String> categoryNameForEachNode = Collections.emptyList();
            if (assets != null && !assets.isEmpty()) {
                // The lambda runs once per Category node, and its return value is that node's
                // entry in the result; for nodes it rejects it returns null.
                categoryNameForEachNode = MetadataTableFieldsHelper.getMetadataValuesInParentXpath(assets.get(0)
                        , CATEGORY_ROOT_XPATH
                        , fieldXpaths -> {
                            // Category text without a domain has the form "<subscription>/<category name>"
                            String text = fieldXpaths.get(CATEGORY_NAME_XPATH);
                            logger.debug(String.format("text: %s", text));
                            String domain = fieldXpaths.get(CATEGORY_DOMAIN_XPATH);
                            // The subscription is matched against the text before the first slash,
                            // trimmed on both sides: with subscription "Gold", text "Gold /Movies"
                            // matches but "Golden/Movies" does not. Nodes that carry any Domain
                            // value are rejected whatever their text.
                            if (domain == null && text!=null && text.split("/")[0].trim().equals(subscriptionName)) {
                                logger.debug(String.format("The first part of Category name after splitting: %s & SUBSCRIPTION_NAME: %s", text.split("/")[0], subscriptionName));
                                // Keeps everything after the first slash, untrimmed and with any
                                // further slashes: "Gold/Movies/Action" gives "Movies/Action",
                                // "Gold/ Drama" gives " Drama". Text with no slash that equals the
                                // subscription is returned whole, because indexOf gives -1 and
                                // substring(0) is the full string.
                                return text.substring(text.indexOf('/') + 1);
                            } else {
                                logger.debug(String.format("DOMAIN: %s", fieldXpaths.get(CATEGORY_DOMAIN_XPATH)));
                                return null;
                            }
                        });
            }
            categoryNamesList = categoryNameForEachNode;
        }

        logger.debug(String.format("TITLE_ID: %s. CATEGORY_NAMES: %s", titleId, categoryNamesList));
        // The reply is an ack built from the request; the response parameter is not used.
        WorkflowMessage workflowMessage = WorkflowMessageFactory.createAckMessage(request);
        workflowMessage.putValue(CATEGORY_NAMES, categoryNamesList);

        return workflowMessage;
    }
}
