/*
 * Removes a title either from a whole subscription or from chosen categories within it, depending
 * on the optional comma-separated category id parameter. With no category ids, or when any listed
 * id contains "ROOT", it sends one REST delete for the title on the subscription. Otherwise it
 * cuts each category id down to its text after the last colon, rejoins the ids with commas and
 * calls removeTitleFromCategories. buildResponse converts the reply from whichever call runs, and
 * any exception is logged and rethrown unchecked.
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
 * This class is used to remove title from Subscription or Category.
 *
 */
public class RemoveTitleFromSubscriptionOrCategoryMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(RemoveTitleFromSubscriptionOrCategoryMessageDispatcher.class));

    private static final String COMMA_DELIMITER = ",";

    /**
     * Default Constructor.
     */
    public RemoveTitleFromSubscriptionOrCategoryMessageDispatcher() {
    }

    public RemoveTitleFromSubscriptionOrCategoryMessageDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    /**
     * deletes title from subscription or category.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // Only the subscription and title ids are required; the category ids are optional and
            // decide which removal path runs.
            Util.validateRequired(workflowMessage, new String[] { "mfSubscriptionId", "mfTitleId" });
            String mfSubscriptionId = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
            String mfCategoryIds = Util.getStringValueTrimmed(workflowMessage, "mfCategoryIds");
            String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");

            // Empty category ids mean the title is removed from the subscription itself rather
            // than from any category.
            if (StringUtils.isEmpty(mfCategoryIds)) {
                return buildResponse(workflowMessage, getMediaFirstRestClient()
                        .deleteMFResourceById("/v1/subscriptions/%s/titles/%s", mfSubscriptionId, mfTitleId));
            }

            MediaFirstUtil.validateHasActualValue(workflowMessage, "mfCategoryIds", COMMA_DELIMITER);

            // String.split drops trailing empty strings, so "a,b," yields [a, b], while an empty
            // entry in the middle such as "a,,b" stays in the list.
            List<String> categories = Arrays.asList(mfCategoryIds.split(COMMA_DELIMITER));

            // The match is a case-sensitive substring test. One id containing ROOT anywhere sends
            // the request to the whole subscription, and every other listed category is ignored.
            List<String> rootId = categories.stream().filter(categoryId -> categoryId.contains("ROOT"))
                    .collect(Collectors.toList());

            if (rootId != null && !rootId.isEmpty()) {
                return buildResponse(workflowMessage, getMediaFirstRestClient()
                        .deleteMFResourceById("/v1/subscriptions/%s/titles/%s", mfSubscriptionId, mfTitleId));
            }

            // Each id keeps only the text after its last colon, so "sub:cat:C7" becomes "C7". An
            // id with no colon stays whole, because lastIndexOf returns -1 and substring(0) is the
            // full string.
            List<String> categoryIds = categories.stream().filter(categoryId -> !categoryId.contains("ROOT"))
                    .map(categoryId -> categoryId.substring(categoryId.lastIndexOf(':') + 1))
                    .collect(Collectors.toList());

            // The shortened ids are rejoined in their original order, so "x:A,y:B" becomes "A,B"
            // before it is passed to the client.
            mfCategoryIds = categoryIds.stream().collect(Collectors.joining(COMMA_DELIMITER));
            return buildResponse(workflowMessage,
                    getMediaFirstRestClient().removeTitleFromCategories(mfSubscriptionId, mfCategoryIds, mfTitleId));
        } catch (Exception e) {
            String nackMsg = "An error occurs when removing Title from Subscription Or Categories.";
            logger.error(nackMsg, e);
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }

}
