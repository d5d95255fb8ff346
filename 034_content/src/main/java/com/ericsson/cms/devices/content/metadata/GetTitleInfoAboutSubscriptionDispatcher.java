/*
 * Gathers subscription-related facts about a title for a workflow: whether it is a TV show, its
 * series id, and the category ids kept for one subscription. The show type comes from the first
 * TITLE asset's metadata, while the series and category ids come from title properties read
 * through the title manager. All three values are put on one ack message.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class GetTitleInfoAboutSubscriptionDispatcher extends ContentMessageDispatcher {

    /**
     * Request keys; both are required before any lookup is made.
     */
    private static final String TITLE_ID = "titleId";
    private static final String MF_SUBSCRIPTION_ID = "mfSubscriptionId";

    /**
     * Response keys placed on the ack.
     */
    private static final String IS_TV_SHOW = "isTVShow";
    private static final String SERIES_ID = "seriesId";
    private static final String CATEGORY_IDS = "categoryIds";

    /**
     * Metadata field read to decide the isTVShow answer.
     */
    private static final String XPATH_FIELD_SHOW_TYPE = "/Fields/ShowType";
    private static final String TVSHOW = "TVShow";

    /**
     * Names of the title properties holding the series id and the packed category ids.
     */
    private static final String PROPERTY_SERIES_ID = "SERIES_ID";
    private static final String PROPERTY_CATEGORY_IDS = "CATEGORY_IDS";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleInfoAboutSubscriptionDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

        Util.validateRequired(request, TITLE_ID, MF_SUBSCRIPTION_ID);

        final long titleId = Util.getLongValue(request, TITLE_ID);
        final String mfSubscriptionId = Util.getStringValueTrimmed(request, MF_SUBSCRIPTION_ID);
        logger.debug(String.format("Title id = %s, mf subscription id = %s", titleId, mfSubscriptionId));
        Title title = getTitle(titleId);
        WorkflowMessage workflowMessage = WorkflowMessageFactory.createAckMessage(request);

        //isTVShow
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        // Read from the first TITLE asset only.
        String showType = nullSafeGetFieldValue(titleAsset, XPATH_FIELD_SHOW_TYPE);
        Boolean isTVShow;
        // An empty show type counts as a TV show, as does "TVShow" in any letter case; any other
        // value gives false.
        if (showType.isEmpty() || TVSHOW.equalsIgnoreCase(showType)) {
            isTVShow = Boolean.TRUE;
        } else {
            isTVShow = Boolean.FALSE;
        }

        //series id, category ids
        String seriesId = EjbServicesProvider.getTitleManager().getProperty(title.getId(), PROPERTY_SERIES_ID);
        // The series id is put on the reply exactly as the property returns it.
        String categoryProperty = EjbServicesProvider.getTitleManager().getProperty(title.getId(), PROPERTY_CATEGORY_IDS);
        logger.debug(String.format("categoryProperty = %s, seriesIdProperty = %s", categoryProperty, seriesId));
        // The property holds entries separated by ";", each a subscription id and its category ids
        // separated by ":".
        if( categoryProperty != null && !categoryProperty.isEmpty()) {
            // The -1 limit keeps a trailing empty part, so "A:" maps A to "". If a subscription
            // appears twice the later entry wins: "A:10;B:20;A:12" maps A to "12".
            Map<String, String> map = Arrays.asList(categoryProperty.split(";")).stream()
                    .map(i -> i.split(":",-1))
                    .collect(Collectors.toMap(e -> e[0], e -> e[1], (v1, v2) -> v2));
            // A subscription with no entry gets an empty string rather than null.
            workflowMessage.putValue(CATEGORY_IDS, map.get(mfSubscriptionId) != null ? map.get(mfSubscriptionId) : "");
        } else {
            workflowMessage.putValue(CATEGORY_IDS, "");
        }

        workflowMessage.putValue(IS_TV_SHOW, isTVShow);
        workflowMessage.putValue(SERIES_ID, seriesId);

        return workflowMessage;
    }
}
