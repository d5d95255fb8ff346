/*
 * Creates a site-specific copy of a title for a site and, when the request asks for it, site
 * copies of the offer titles that reference that title, then answers with the new ids.
 * performOperation checks TitleID and SiteID and works through two lazily injected managers. Any
 * exception inside the creation block becomes a response built by getExceptionResponse instead of
 * reaching the base handler. That lets a caller sending IgnoreError=true get an ack when the
 * failure text matches one of the configured ignore patterns.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.PropertiesUtil;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class CreateSiteTitleMessageDispatcher extends AbstractMessageHandler {
    private static Logger logger = Logger.getLogger(CreateSiteTitleMessageDispatcher.class);

    public CreateSiteTitleMessageDispatcher() {
        setLogger(logger);
    }

    private ISiteTitleManager siteTitleManager = null;

    private ITitleManager titleManager = null;

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        // This check runs before the try block, so a missing parameter reaches the base class nack
        // path and is never subject to the ignore logic.
        validateRequired(message, Constants.TITLE_ID, Constants.SITE_ID);

        Title siteTitle = null;
        List<Long> associatedSiteOfferTitleIds = new ArrayList<Long>();
        try {
            Long titleId = Util.getLongValue(message, Constants.TITLE_ID);
            Long siteId = Util.getLongValue(message, Constants.SITE_ID);
            boolean createAssociatedOfferWhenPartialOfferEnabled = HandlerUtil.getBooleanValue(message,
                    Constants.CREATE_OFFER_WHEN_PARTIAL_OFFER_ENABLED);

            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);

            // intValue() narrows siteId to an int before it is handed to the manager.
            siteTitle = getSiteTitleManager().createSiteCopy(titleId, siteId.intValue());

            if (createAssociatedOfferWhenPartialOfferEnabled) {
                // Offer copies are made only for titles that are not offers themselves. The ids of
                // the returned copies are collected through Title::getId.
                if (!getTitleManager().isOffer(titleId)) {
                    associatedSiteOfferTitleIds.addAll(getSiteTitleManager()
                            .createSiteOfferTitleCopyByRefTitle(titleId, siteId.intValue()).stream()
                            .map(Title::getId).collect(Collectors.toList()));
                }
            }
        } catch (Exception e) {
            // A fresh response replaces the one passed in, so a failure never carries SiteTitleID
            // or associated offer ids.
            return getExceptionResponse(message, e);
        }

        // A null copy with no exception is thrown outside the try block, so it becomes a
        // base-class nack and is never ignored.
        if (siteTitle == null)
            throw new RuntimeException("Cannot create a site title.");

        response.setType(MessageType.ack);
        response.putValue(Constants.SITE_TITLE_ID, siteTitle.getId().toString());
        // The list stays empty when the flag is off or the title is an offer.
        response.putValue(Constants.ASSOCIATED_SITE_OFFER_TITLE_IDS,
                ContentMessageHelper.getCSVString(associatedSiteOfferTitleIds));

        return response;
    }

    private WorkflowMessage getExceptionResponse(final WorkflowMessage message, Throwable e) {
        final WorkflowMessage response = createEmptyResponseMessage(message);

        Boolean ignoreError = false;
        // The value is read twice; both calls go to the same message key.
        if (Util.getStringValueTrimmed(message, Constants.IGNORE_ERROR) != null)
            ignoreError = Boolean.valueOf(Util.getStringValueTrimmed(message, Constants.IGNORE_ERROR));

        // An ignored failure is acked with no error-message and no ids.
        if (isIgnoreException(ignoreError, e)) {
            logger.warn("The exception " + e.getMessage() + " was ignored", e);
            response.setType(MessageType.ack);
        } else {
            logger.error("Failed to create the Site Title, error: " + e.getMessage(), e);
            response.putValue(Constants.ERROR_MESSAGE, e.getMessage());
            response.setType(MessageType.nack);
        }

        return response;
    }

    private boolean isIgnoreException(Boolean ignoreError, Throwable e) {
        // A failure with a blank message can never be ignored, because there is no text to match a
        // pattern against.
        if (!ignoreError || StringUtils.isBlank(e.getMessage())) {
            return false;
        }
        for (Pattern pattern : PropertiesUtil.getIgnoreExceptionPatterns()) {
            Matcher matcher = pattern.matcher(e.getMessage());
            // find() matches anywhere in the text, not the whole message. For example, a pattern
            // "already exists" matches "Title 5 already exists for site 2".
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    private ITitleManager getTitleManager() {
        // The manager is looked up on first use and then reused from the field.
        if (titleManager == null) {
            titleManager = InjectionUtil.injectInstance(Constants.TITLE_MANAGER_URI,
                    ITitleManager.class);
        }
        return titleManager;
    }

    private ISiteTitleManager getSiteTitleManager() {
        if (siteTitleManager == null)
            siteTitleManager = InjectionUtil.injectInstance(Constants.SITE_TITLE_MANAGER_URI,
                    ISiteTitleManager.class);
        return siteTitleManager;
    }

}
