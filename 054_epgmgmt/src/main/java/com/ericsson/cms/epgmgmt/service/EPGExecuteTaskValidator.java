/*
 * Holds the checks shared by the on-demand trigger endpoints. Each check returns null to mean the
 * request may go on, or a finished XML error Response to send back. validate applies its checks in
 * a fixed order and stops at the first failure, so a caller sees only one reason even when several
 * apply. validateExtentionPropertiesJson only confirms that JsonUtil can parse the string without
 * throwing.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class EPGExecuteTaskValidator {

    private static Logger logger = LoggerFactory.getLogger(EPGExecuteTaskValidator.class);

    /**
     * validate the task to see if it's valid to trigger this task.
     * return null if no error, else return error response
     */
    public Response validate(Task task, String taskId, HttpServletRequest request) {
        // A null task yields 404; every later check relies on a task being present.
        if(task == null) {
            String msg = String.format("The task [ID: %s] is not found.", taskId);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.NOT_FOUND.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
        }

        // getTriggerType() is called for every task, manual ones included, so it must not return
        // null. The value is lower-cased only for the message.
        String triggerType = task.getTriggerType().toString().toLowerCase();
        // Only tasks reporting isManual() may be started through these endpoints; all others get
        // 400.
        if(!task.isManual()) {
            String msg = "The trigger type [" + triggerType + "] is not supported for this API, it should be on-demand.";
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.BAD_REQUEST.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
        }

        // The partner is used without a null check, so every task reaching this point must have
        // one.
        Partner partner = task.getPartner();
        if(!partner.isActive()) {
            String msg = String.format("The Partner of task [ID: %s] is deactivated, so the task can not be triggered.", taskId);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.BAD_REQUEST.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
        }

        // Checked after the partner, so a disabled task whose partner is inactive reports the
        // partner message instead.
        if(!task.isEnabled()) {
            String msg = String.format("The task [ID: %s] is disabled, can not be triggered.", taskId);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.BAD_REQUEST.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
        }

        return null;
    }

    public Response validateExtentionPropertiesJson(String extentionPropertiesJson, HttpServletRequest request) {
        try {
            // The parsed result is discarded; only whether parsing throws matters.
            JsonUtil.parseJsonToMapWithExceptions(extentionPropertiesJson);
            return null;
        } catch (Exception e) {
            String msg = "Invalid json format: " + extentionPropertiesJson;
            logger.warn(msg, e);
            HTTPErrorInfo errorInfo = new HTTPErrorInfo(
                    HttpStatus.BAD_REQUEST.value(),
                    msg,
                    RestResponseWrapper.getFullRequestUrl(request));
            return RestResponseWrapper.buildErrorResponse(errorInfo, "application/xml");
        }

    }
}
