package com.ericsson.cms.epgmgmt.utility.misc;

import java.util.concurrent.CancellationException;

import org.apache.commons.lang.exception.ExceptionUtils;

public final class ExceptionUtility {

    /**
     * Check current thread interrupted, throw CancellationException if
     * interrupted, else do nothing.
     */
    public static void interruptThrownIfInterrupted() {
        // isInterrupted does not clear the flag, so the thread stays marked as interrupted after
        // the exception.
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }

    /**
     * Get root exception error message.
     * 
     * @param th Throwable
     * @return return msg
     */
    public static String getRootExceptionMsg(Throwable th) {
        // Commons Lang returns null when the throwable has no cause. The throwable's own message
        // is used then. th must not be null here.
        Throwable root = ExceptionUtils.getRootCause(th);

        return root == null ? th.getMessage() : root.getMessage();
    }

    /**
     * Get simple message from exception's root cause; The simple message is the
     * part of the root exception message after its last colon.
     * 
     * @param th th
     * @return error message
     */
    public static String getRootExceptionSimpleMsg(Throwable th) {
        if (th == null) {
            return null;
        }
        String msg = getRootExceptionMsg(th);
        // The check is "> 0", so a colon at index 0 is kept. "java.io.IOException: disk full"
        // gives " disk full", with the leading space.
        if (msg != null && msg.lastIndexOf(':') > 0) {
            msg = msg.substring(msg.lastIndexOf(':') + 1);
        }
        return msg;
    }
}
