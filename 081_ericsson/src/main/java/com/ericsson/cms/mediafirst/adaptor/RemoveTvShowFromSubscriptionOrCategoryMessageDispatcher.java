/*
 * Removes a TV show either from a subscription as a whole or only from some of its categories,
 * chosen by the optional comma-separated mfCategoryIds parameter. When that parameter is empty, or
 * any of its ids contains "ROOT", one REST delete removes the show from the subscription.
 * Otherwise each category id is shortened to the part after its last colon, the parts are rejoined
 * with commas, and removeTvShowFromCategories is called. buildResponse converts whichever reply
 * comes back, and exceptions are logged and rethrown unchecked with their cause.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class is used to remove TV Show from Subscription or Category.
 *
 */
public class RemoveTvShowFromSubscriptionOrCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(RemoveTvShowFromSubscriptionOrCategoryMessageDispatcher.class));

    private static final String COMMA_DELIMITER = ",";

    /**
     * Default Constructor.
     */
    public RemoveTvShowFromSubscriptionOrCategoryMessageDispatcher() {
    }

    public RemoveTvShowFromSubscriptionOrCategoryMessageDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    /**
     * deletes TV Show from subscription or category.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // Category ids are not among the required parameters; their absence selects the
            // whole-subscription delete below.
            Util.validateRequired(workflowMessage, new String[] { "mfSubscriptionId", "mfTvShowId" });
            String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
            String mfCategoryIds = Util.getStringValueTrimmed(workflowMessage, "mfCategoryIds");
            String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, "mfTvShowId");

            // With no categories the show is deleted from the subscription, for example
            // /v1/subscriptions/s1/tvshows/t4.
            if (StringUtils.isEmpty(mfCategoryIds)) {
                return buildResponse(workflowMessage, getMediaFirstRestClient().deleteMFResourceById(
                        "/v1/subscriptions/%s/tvshows/%s", mfSubscriptionId, mfSeriesId));
            }

            MediaFirstUtil.validateHasActualValue(workflowMessage, "mfCategoryIds", COMMA_DELIMITER);

            // Trailing empty pieces are dropped by String.split, so "c1,c2," gives two entries,
            // but a middle gap like "c1,,c2" keeps an empty one.
            List<String> categories = Arrays.asList(mfCategoryIds.split(COMMA_DELIMITER));

            // A single id containing the case-sensitive text ROOT anywhere is enough to skip all
            // category handling and delete from the whole subscription.
            List<String> rootId = categories.stream().filter(categoryId -> categoryId.contains("ROOT"))
                    .collect(Collectors.toList());

            if (rootId != null && !rootId.isEmpty()) {
                return buildResponse(workflowMessage, getMediaFirstRestClient().deleteMFResourceById(
                        "/v1/subscriptions/%s/tvshows/%s", mfSubscriptionId, mfSeriesId));
            }

            // Everything up to and including the last colon is cut off, so "s:tree:C3" becomes
            // "C3". An id without a colon is kept whole, since lastIndexOf gives -1.
            List<String> categoryIds = categories.stream().filter(categoryId -> !categoryId.contains("ROOT"))
                    .map(categoryId -> categoryId.substring(categoryId.lastIndexOf(':') + 1))
                    .collect(Collectors.toList());

            // The cut ids are joined back in input order, so "a:X,b:Y" turns into "X,Y" before the
            // client call.
            mfCategoryIds = categoryIds.stream().collect(Collectors.joining(COMMA_DELIMITER));

            return buildResponse(workflowMessage,
                    getMediaFirstRestClient().removeTvShowFromCategories(mfSubscriptionId, mfCategoryIds, mfSeriesId));
        } catch (Exception e) {
            String nackMsg = "An error occurs when removing TV Show from Subscription Or Categories.";
            logger.error(nackMsg, e);
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }

}
