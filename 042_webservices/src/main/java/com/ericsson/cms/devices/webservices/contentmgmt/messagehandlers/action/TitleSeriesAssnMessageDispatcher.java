/*
 * Links one title to a series, optionally to a season within it, through the title manager. The
 * required titleId and seriesId and the optional seasonId are read and parsed as longs from the
 * message. Offers are refused before association. On success the handler returns a bare ack for
 * the request.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class TitleSeriesAssnMessageDispatcher extends AbstractMessageHandler {

    // INPUT
    private static String SERIES_ID = "seriesId";
    private static String SEASON_ID = "seasonId";


    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage message, WorkflowMessage response)
            throws Exception {

        // Validate presence of required fields
        try {
            // This checks only that the parameters are present; the numeric parsing happens in the
            // next block.
            Util.validateRequired(message, new String[] {"titleId", SERIES_ID });
        } catch (Exception e) {
            throw new RuntimeException("One or more required parameters are missing.");
        }

        // Validate required inputs are present
        Long titleId = null;
        Long seriesId = null;
        Long seasonId = null;
        try {
            titleId = Util.getLongValue(message, "titleId");
            seriesId = Util.getLongValue(message, SERIES_ID);
            // Required parameters for this operation
            if (titleId == null || seriesId == null) {
                // Required params are not present
                throw new RuntimeException("Title Id and Series Id are required. Only numeric values are allowed.");
            }
            // The season id is optional. It is parsed only when its trimmed string is non-empty,
            // so a blank seasonId leaves seasonId null for the association call.
            String seasonIdStr = Util.getStringValueTrimmed(message, SEASON_ID);
            // Check if Season Id is present
            if (seasonIdStr != null && seasonIdStr.length() > 0) {
                seasonId = Util.getLongValue(message, SEASON_ID);
            }
        } catch (NumberFormatException e) {
            // Non-numeric input becomes a single message covering all three ids.
            throw new RuntimeException(
                    "Invald input. Only numeric values are allowed for Title Id, Series Id. Season Id is optional and can be null, but if present must be numeric.");
        }
        ITitleManager service = HandlerUtil.getTitleManager();

        try {

            // The offer check sits inside the try, so its rejection reaches the caller wrapped
            // with the "Failed to attach series info" prefix.
            if (service.isOffer(titleId)) {
                throw new RuntimeException("Invald input. Offer can not be assigned to Series.");
            }

            // Associate title with the series
            service.associateTitleToSeries(titleId, seriesId, seasonId, HandlerUtil.getActionSource(message));

        } catch (Exception e) {
            String msg = "Failed to attach series info to title: " + e.getMessage();
            throw new RuntimeException(msg, e);
        }

        // Get request uid and key
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // Replaces the passed-in response with a fresh ack keyed to the request's uid and key; no
        // data values are added.
        response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        return response;
    }
}
