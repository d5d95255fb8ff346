/*
 * Default retry count and pause in seconds for MkvpTokenManager's fallback client.
 */
package com.mirovio.cms.device.utilities;

/**
 * Constants for CommonHttpClient
 */
public class CommonHttpClientConstant {

    public static Integer DEFAULT_RETRY_MAX = 3;
    public static Integer DEFAULT_RETRY_INTERVAL_SECONDS = 5;
}
