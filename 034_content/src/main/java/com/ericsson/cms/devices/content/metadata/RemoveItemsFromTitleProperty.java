/*
 * Removes the listed items from a delimiter-separated property value on a title, retrying the
 * read-modify-write when saving throws. The request supplies titleId, propertyName, itemsToRemove
 * and an optional delimiter; the retry count and the pause between tries come from
 * CMAResourceTypeProperties. Each try reads the current value again, drops matching items, rejoins
 * the rest and passes both the value it read and the new value to setProperty. An ack is returned
 * when the property is blank or a save succeeds, and a nack when every try fails.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.CMAResourceTypeProperties;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RemoveItemsFromTitleProperty extends ContentMessageDispatcher {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(RemoveItemsFromTitleProperty.class));
    private static final String ITEMS_TO_REMOVE = "itemsToRemove";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

        Util.validateRequired(request, "titleId", ITEMS_TO_REMOVE, "propertyName");
        Long titleId = Util.getLongValue(request, "titleId");
        String propertyName = Util.getStringValueTrimmed(request, "propertyName");
        String itemsToRemoveString = Util.getStringValueTrimmed(request, ITEMS_TO_REMOVE);
        String delimiter = Util.getStringValueTrimmed(request, "delimiter");

        // A missing or blank delimiter falls back to a comma.
        delimiter = StringUtils.isBlank(delimiter) ? "," : delimiter;

        LOGGER.debug(String.format("titleId: %s, propertyName: %s, itemsToRemoveString: %s, delimiter: %s", titleId, propertyName, itemsToRemoveString, delimiter));

        final int retryTimes = CMAResourceTypeProperties.getInstance().getIntProperty("maximum.retry.times");
        final int retryPeriods = CMAResourceTypeProperties.getInstance().getIntProperty("retry.period.seconds");

        // The delimiter is quoted before String.split, so a delimiter such as "|" or "." is
        // matched as plain text, the same way it is used when joining.
        List<String> itemsToRemove = new ArrayList<>(Arrays.asList(itemsToRemoveString.split(Pattern.quote(delimiter))));

        // Starting true makes the loop run its first pass; if maximum.retry.times is zero or
        // negative the loop never runs and the method ends in a nack.
        boolean isFailure = true;
        for (int i = 0; (isFailure && (i < retryTimes)); i++) {
            // Reset non-fatal flag
            isFailure = false;

            // The value is read again on every pass, so a retry works on whatever the property
            // holds now, not on the value from the failed pass.
            String oldValuesString = EjbServicesProvider.getTitleManager().getProperty(titleId, propertyName);
            LOGGER.debug(String.format("The old value is %s", oldValuesString));

            // Nothing to remove from, so this acks without writing, even on a later pass.
            if (StringUtils.isBlank(oldValuesString)) {
                return WorkflowMessageFactory.createAckMessage(response);
            }

            // Find newValue : take the old value and drop the items to remove
            List<String> oldValueList = new ArrayList<>(Arrays.asList(oldValuesString.split(Pattern.quote(delimiter))));
            // Matching is exact and case-sensitive, and every occurrence goes; for example, old
            // "a,b,c,b" with items "b" gives "a,c". Items are not trimmed one by one, so "a, b"
            // splits into "a" and " b", and " b" does not match "b".
            oldValueList.removeAll(itemsToRemove);

            // If every item was removed, this is the empty string, which is still written.
            String newValuesString = String.join(delimiter, oldValueList);

            // Persist Title
            try {
                LOGGER.debug(String.format("Updating value of property %s of title %s to %s", propertyName, titleId, newValuesString));
                EjbServicesProvider.getTitleManager().setProperty(titleId, propertyName, oldValuesString, newValuesString);
            } catch (Exception ex) {
                // Setting the flag keeps the loop going; the pause below runs after the last
                // failed try as well.
                isFailure = true;
                // i is the zero-based index of the try that failed.
                LOGGER.warn(String.format("Failed to remove items(%s) from property(%s), times(%s)", itemsToRemoveString, propertyName, i), ex);
                TimeUnit.SECONDS.sleep(retryPeriods);
            }

        }

        if (isFailure) {
            String errorMsg = String.format("Failed to remove items(%s) from property(%s) after %s retries", itemsToRemoveString, propertyName, retryTimes);
            LOGGER.error(errorMsg);
            return generateNackMessage(request, errorMsg);
        } else {
            return WorkflowMessageFactory.createAckMessage(response);
        }
    }

}
