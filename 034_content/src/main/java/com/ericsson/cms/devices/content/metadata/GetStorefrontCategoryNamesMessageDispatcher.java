/*
 * Lists the storefront categories of an asset as domain/market/text strings. performAssetOperation
 * hands a formatter for each Category row to
 * MetadataTableFieldsHelper.getMetadataValuesInParentXpath. The results are returned in an
 * acknowledgement under storefrontCategoryNames.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.util.MetadataTableFieldsHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GetStorefrontCategoryNamesMessageDispatcher extends AbstractReadOnlyAssetMessageDispatcher {

    private static final String CATEGORY_TEXT_XPATH = "/Fields/Categories/Category/Text";
    private static final String CATEGORY_DOMAIN_XPATH = "/Fields/Categories/Category/Domain";
    private static final String CATEGORY_MARKET_XPATH = "/Fields/Categories/Category/Market";
    private static final String CATEGORY_XPATH = "/Fields/Categories/Category";

    private static final String STOREFRONT_CATEGORY_NAMES = "storefrontCategoryNames";

    @Override
    protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
        List<String> storefrontCategoryNames = MetadataTableFieldsHelper.getMetadataValuesInParentXpath(asset, CATEGORY_XPATH,
                categoryMap -> {
                    // Each row map is looked up by the full field xpath of the Category's Text,
                    // Domain and Market children.
                    String text = categoryMap.get(CATEGORY_TEXT_XPATH);
                    String domain = categoryMap.get(CATEGORY_DOMAIN_XPATH);
                    String market = categoryMap.get(CATEGORY_MARKET_XPATH);

                    // A row without a domain or a text yields null instead of a partial name.
                    if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(text)) {
                        return null;
                    }
                    // An empty market falls back to en-us, so domain movies and text Drama give
                    // movies/en-us/Drama.
                    if (StringUtils.isEmpty(market)) {
                        market = "en-us";
                    }
                    return domain.concat("/").concat(market).concat("/").concat(text);
                });

        WorkflowMessage outgoing = WorkflowMessageFactory.createAckMessage(request);
        outgoing.putValue(STOREFRONT_CATEGORY_NAMES, storefrontCategoryNames);

        return outgoing;
    }
}
