/*
 * Builds a plain DefaultHttpClient, optionally routes it through an HTTP proxy with Basic
 * credentials, and shuts its connection manager down. The proxy is applied only when a host and a
 * positive port are given, and credentials only when a user name is present.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 管理HTTP Client的获取和配置
 *
 */
public class HttpClientUtil {
    
    public static final String HTTP_PROTOCOL = "http";
    
    /**
     * 获取默认的HTTP Client
     * @return
     */
    public static DefaultHttpClient getDefaultHttpClient() {
        return new DefaultHttpClient();
    }
    
    /**
     * 对HTTP Client进行代理配置
     * @param httpClient 待配置的HTTP Client
     * @param proxyHost
     * @param proxyPort
     * @param proxyUser
     * @param proxyPwd
     */
    public static void configureBasicAuthHttpProxy(DefaultHttpClient httpClient,
            String proxyHost, int proxyPort, String proxyUser, String proxyPwd) {
        if (StringUtils.isNotEmpty(proxyHost) && proxyPort > 0) {
            HttpHost proxy = new HttpHost(proxyHost, proxyPort, HTTP_PROTOCOL);
            // This key is the default route proxy parameter of the HttpClient 4 API; every request
            // from this client goes through the proxy.
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);
           
            if (StringUtils.isNotEmpty(proxyUser)) {
                List<String> authpref = new ArrayList<String>();
                authpref.add("Basic");
                // Restricts the proxy authentication scheme preference to Basic, matching the
                // credentials registered just below for this host and port only.
                httpClient.getParams().setParameter("http.auth.proxy-scheme-pref",
                        authpref);
                httpClient.getCredentialsProvider().setCredentials(
                        new AuthScope(proxyHost, proxyPort),
                        new UsernamePasswordCredentials(proxyUser, proxyPwd));
            }
        }
    }
    
    /**
     * 关闭Client
     * @param httpClient
     */
    public static void shutdownClient(HttpClient httpClient) {
        if (null != httpClient) {
            // A null client is ignored, so callers may pass a client that was never created.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
