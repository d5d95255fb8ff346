/*
 * Turns exceptions from Camel file transfers into short, readable messages. A
 * GenericFileOperationFailedException, either the exception itself or its direct cause, is logged
 * and then described by the remote reply reason or code, or else by its own message plus its
 * cause's. Any other exception yields the root cause's message, or its own message, and never
 * null.
 */
package com.ericsson.cms.epgmgmt.util;

import org.apache.camel.component.file.GenericFileOperationFailedException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CamelExceptionUtil {
    private static Logger logger = LoggerFactory.getLogger(CamelExceptionUtil.class);

    public static String getCamelExceptionReadableMessage(Exception e) {
        if (e instanceof GenericFileOperationFailedException) {
            logger.error(e.getMessage(), e);
            return getGenericFileOperationFailedExceptionErrorMsg((GenericFileOperationFailedException) e);
        }

        // Only one level of cause is checked; a file failure wrapped more deeply falls through to
        // the root-cause path.
        if (e.getCause() instanceof GenericFileOperationFailedException) {
            logger.error(e.getMessage(), e);
            return getGenericFileOperationFailedExceptionErrorMsg((GenericFileOperationFailedException) e.getCause());
        }

        Throwable exception = ExceptionUtils.getRootCause(e);
        // getRootCause returns null when e has no cause, in which case e's own message is used.
        String msg = exception == null ? e.getMessage() : exception.getMessage();
        return msg == null ? "" : msg;
    }

    private static String getGenericFileOperationFailedExceptionErrorMsg(GenericFileOperationFailedException fe) {
        // A positive code means the server sent a reply code; zero or less means no reply code was
        // set.
        if (fe.getCode() > 0) { // remote server reply code
            return buildUpRemoteErrorMessage(fe);
        }
        return buildByOriginalErrorMessage(fe);
    }

    private static String buildByOriginalErrorMessage(GenericFileOperationFailedException fe) {
        StringBuilder sb = new StringBuilder();
        sb.append(fe.getMessage() == null ? "" : fe.getMessage());
        if (fe.getCause() != null && fe.getCause().getMessage() != null) {
            String msg = fe.getCause().getMessage();
            // Only the text after the last colon is kept; e.g. "java.net.ConnectException:
            // Connection refused" becomes " Connection refused" (leading space kept), and it is
            // added only if the message does not already contain it.
            if (msg.lastIndexOf(':') > -1) {
                msg = msg.substring(msg.lastIndexOf(':') + 1);
            }
            if (!sb.toString().contains(msg)) {
                sb.append("; ").append(msg);
            }
        }
        // A null message is written as empty text, so no "null" is added to the result.
        return sb.toString();
    }

    /**
     * convert exception to readable message.
     */
    private static String buildUpRemoteErrorMessage(GenericFileOperationFailedException fe) {
        // the reason given by the remote server
        if (StringUtils.isNotBlank(fe.getReason())) {
            return fe.getReason();
        }
        // Used only when the server gave no reason text.
        return errorCodeToMessage(fe.getCode());
    }

    private static String errorCodeToMessage(int code) {
        StringBuilder sb = new StringBuilder();
        switch (code) {
        // Code 530 maps to "Login incorrect."; every other code gets the generic text.
        case 530:
            sb.append("Login incorrect.");
            break;
        default:
            sb.append("Error found when interacting with remote server.");
            break;
        }

        return sb.toString();
    }

}
