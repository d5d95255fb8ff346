/*
 * Turns HTTP status codes and thrown exceptions into TransferStatus results. HTTP statuses are
 * looked up in a fixed message table and fall back to a range-based text. Exceptions are
 * classified by searching their full stack trace for known phrases that map to one of the ERR_
 * keys. The static tables are filled once at class load and only read afterwards, and
 * isFailedToAuth and createHTTPError both reuse createConnectionError.
 */
package com.ericsson.cms.epgmgmt.endpoint;

import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientException;

public class TransferStatusBuilder {

    public static final String ERR_NO_FILES = "ERR_NO_FILES";
    public static final String ERR_NO_PERMISSION_TO_FILE = "ERR_NO_PERMISSION_TO_FILE";
    public static final String ERR_CANNOT_CHANGE_THE_FOLDER = "ERR_CANNOT_CHANGE_THE_FOLDER";
    public static final String ERR_CANNOT_FIND_FILE = "ERR_CANNOT_FIND_FILE";
    public static final String ERR_CORRUPTED_FILES = "ERR_CORRUPTED_FILES";
    public static final String ERR_CANNOT_CONNECT_TO_SERVER = "ERR_CANNOT_CONNECT_TO_SERVER";
    public static final String ERR_FAILED_TO_AUTHENTICATE = "ERR_FAILED_TO_AUTHENTICATE";

    private TransferStatusBuilder() {
    }

    /**
     * Fixed texts for the six HTTP statuses that get a specific message; any other non-OK status
     * goes through createDeafaultMessage.
     */
    static Map<HttpStatus, String> httpErrors = Maps.newHashMap();
    static {
        httpErrors.put(HttpStatus.BAD_REQUEST, "The request is invalid, some errors in Header or Body");
        httpErrors.put(HttpStatus.FORBIDDEN, "Forbid to access the server");
        httpErrors.put(HttpStatus.INTERNAL_SERVER_ERROR, "Error happened in target HTTP server");
        httpErrors.put(HttpStatus.METHOD_NOT_ALLOWED, "The request method is not allowed");
        httpErrors.put(HttpStatus.NOT_FOUND, "Cannot find the related Web Service");
        httpErrors.put(HttpStatus.UNAUTHORIZED, "Failed to authority");

    }

    /**
     * Each error key lists substrings searched for in an exception's full stack trace;
     * ERR_NO_FILES and ERR_CORRUPTED_FILES have no entry here, so createConnectionError never
     * assigns them.
     */
    static Map<String, String[]> ftpErrors = Maps.newHashMap();
    static {
        ftpErrors.put(ERR_FAILED_TO_AUTHENTICATE, new String[]{"Code: 530", "com.jcraft.jsch.JSchException: Auth fail", "an exception during authentication", "530 Not logged in", "Not logged in", "JSchException: Auth cancel",
                "2 Too many authentication failures", "Too many authentication failures"});
        ftpErrors.put(ERR_CANNOT_CONNECT_TO_SERVER, new String[]{"Connection refused", "MalformedServerReplyException Could not parse response code", "java.net.UnknownHostException",
                "java.net.SocketTimeoutException connect timed out", "GenericFileOperationFailedException: Cannot connect", "timeout: socket is not established", "Code: 0", "connect timed out"});

        ftpErrors.put(ERR_CANNOT_FIND_FILE, new String[]{"No files found for ingest task"});
        ftpErrors.put(ERR_CANNOT_CHANGE_THE_FOLDER, new String[]{"Cannot change directory to"});
        ftpErrors.put(ERR_NO_PERMISSION_TO_FILE, new String[]{"GenericFileOperationFailedException: Cannot retrieve file", "Code: 532", "Permission denied"});
    }


    public static TransferStatus create(HttpStatus httpStatus) {
        // Only 200 OK counts as success; any other status, including other 2xx codes, gives a
        // failed status.
        if (HttpStatus.OK == httpStatus) {
            return new TransferStatus(true);
        }
        TransferStatus status = new TransferStatus(false);

        if (httpErrors.containsKey(httpStatus)) {
            status.setMsg(httpErrors.get(httpStatus));
        } else {
            // For example 503 is not in the table and yields "Error happened in Web Service
            // Server: [503-Service Unavailable]".
            status.setMsg(createDeafaultMessage(httpStatus));
        }
        return status;
    }

    public static TransferStatus createHTTPError(RestClientException e) {
        return createConnectionError(e);
    }

    private static String createDeafaultMessage(HttpStatus httpStatus) {
        String msg = null;
        // Each range check is independent; a status outside 300 to 599, such as 201, matches none
        // and leaves the message null.
        if (httpStatus.value() >= 300 && httpStatus.value() < 400) {
            msg = "Cannot finish the request due to [" + httpStatus.value() + "-" + httpStatus.getReasonPhrase() + "]";
        }
        if (httpStatus.value() >= 400 && httpStatus.value() < 500) {
            msg = "Error in the http request info: [" + httpStatus.value() + "-" + httpStatus.getReasonPhrase() + "]";
        }
        if (httpStatus.value() >= 500 && httpStatus.value() < 600) {
            msg = "Error happened in Web Service Server: [" + httpStatus.value() + "-" + httpStatus.getReasonPhrase() + "]";
        }
        return msg;
    }

    public static boolean isFailedToAuth(Throwable e) {
        TransferStatus status = createConnectionError(e);
        return status.isFailedToAuth();
    }

    public static TransferStatus createConnectionError(Throwable e) {
        String error = ExceptionUtils.getFullStackTrace(e);
        String errorKey = null;
        // The labelled break stops both loops at the first phrase found. HashMap iteration order
        // is unspecified, so when a trace contains phrases of two keys, which key is chosen is not
        // fixed.
        find: for (Map.Entry<String, String[]> code : ftpErrors.entrySet()) {
            for (String phase : code.getValue()) {
                if (error.contains(phase)) {
                    errorKey = code.getKey();
                    break find;
                }
            }
        }

        final TransferStatus status = new TransferStatus(false);
        status.setErrorKey(errorKey);
        // The message prefers the root exception's message and falls back to the whole stack trace
        // when that is null; a trace with no known phrase leaves the error key null.
        String msg = ExceptionUtility.getRootExceptionMsg(e);
        status.setMsg(msg != null ? msg : error);
        return status;
    }

}
