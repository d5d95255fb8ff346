/*
 * Drives a form login and logout against a web provider with HttpURLConnection, following
 * redirects by hand and keeping session cookies in one shared CookieManager. All state is static,
 * so every caller shares one session: initialize stores the server and form body, login walks the
 * redirect chain, posts the credentials, picks an access token out of redirect URLs and sets
 * loggedIn, and logout posts until it lands on the provider login page. Each call installs the
 * manager as the JVM default cookie handler only while it runs.
 */
package com.sysavio.neptune.util;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OAuthHandler {
    private static String url = "http://localhost";
    private static String username = "admin";
    private static String password = "admin";
    private static String loginPage = "";
    private static String charset = "UTF-8";
    private static String loginAction = "";
    private static String loginParams = "";
    /**
     * Set only at the end of a successful login; cleared by any failed login or a successful
     * logout.
     */
    private static boolean loggedIn = false;

    private static String accessToken = null;
    /**
     * A null store gives an in-memory cookie store; ACCEPT_ALL keeps cookies from every host in
     * the chain.
     */
    private static CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * Must run before login, which depends on the loginAction and loginParams set here.
     */
    public static void initialize(String url, String username, String password, String loginPage) throws UnsupportedEncodingException {
        OAuthHandler.url = url;
        OAuthHandler.username = username;
        OAuthHandler.password = password;
        OAuthHandler.loginPage = loginPage;
        loginAction = "login.do";
        // Form body, e.g. username "a b" is sent as j_username=a+b and the button value as
        // login=Log+In.
        loginParams = "j_username=" + URLEncoder.encode(OAuthHandler.username, charset) +
                "&j_password=" + URLEncoder.encode(OAuthHandler.password, charset) + "&login=" + URLEncoder.encode("Log In", charset);
    }

    public static CookieHandler login() throws Exception {
        CookieHandler oldHandler = CookieHandler.getDefault();
        try {
            // Setting the default before opening any connection lets HttpURLConnection store and
            // send the session cookies through the manager.
            CookieHandler.setDefault(manager);
            // Clearing the store keeps an earlier session's cookies out of this login.
            manager.getCookieStore().removeAll();

            //hit root page (e.g. http://hostname:port/provider) to initiate
            //redirect to the proper provider-specific login pages
            String method = "GET";
            HttpURLConnection originalRequestConnection = getSSLconnection(url, method, loginPage);
            originalRequestConnection.connect();
            String redirectLocation = "";
            // Any 3xx status counts as a redirect (302 / 100 == 3); the last Location seen becomes
            // the login form address.
            while (originalRequestConnection.getResponseCode() / 100 == 3) {
                redirectLocation = originalRequestConnection.getHeaderField("Location");
                originalRequestConnection.disconnect();
                originalRequestConnection = getSSLconnection(redirectLocation, method, "");
                originalRequestConnection.connect();
            }

            if (originalRequestConnection.getResponseCode() != 200) {
                throw new Exception("Did not redirect to OAuth Login correctly. Received : " + originalRequestConnection.getResponseCode() +
                        "    -    " + originalRequestConnection.getResponseMessage());
            }

            //send the login credentials to the appropriate redirectLocation
            method = "POST";
            // Each "login" in that address becomes loginAction, so .../provider/login turns into
            // .../provider/login.do; if the first request was not redirected the address is empty
            // and URL construction fails.
            HttpURLConnection loginConnection = getSSLconnection(redirectLocation.replace("login", loginAction), method, "");
            loginConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            loginConnection.connect();
            try (OutputStream out = loginConnection.getOutputStream()) {
                out.write(loginParams.getBytes(charset));
            }

            //loop through redirects to get the access token.
            while (loginConnection.getResponseCode() / 100 == 3) {
                redirectLocation = loginConnection.getHeaderField("Location");
                loginConnection.disconnect();
                // Hops after the POST also use POST, but send no body.
                loginConnection = getSSLconnection(redirectLocation, method, "");
                // Read from the hop's URL before connecting, so every redirect is checked for a
                // token.
                setAccessToken(loginConnection);
                loginConnection.connect();
            }

            if (loginConnection.getResponseCode() != 200) {
                throw new Exception("Did not login correctly. Received : " + loginConnection.getResponseCode() +
                        "    -    " + loginConnection.getResponseMessage());
            }

            // A 200 alone is not enough: the chain must end on a URL containing url plus
            // loginPage.
            if (!loginConnection.getURL().toString().contains(url + loginPage)) {
                throw new Exception("User Authentication Unsuccessful.");
            }

            loggedIn = true;
            return manager;
        } catch (Exception e) {
            loggedIn = false;
            throw e;
        } finally {
            //reset the default for other users.
            CookieHandler.setDefault(oldHandler);
        }
    }

    public static void logout() throws Exception {
        CookieHandler oldHandler = CookieHandler.getDefault();

        try {
            CookieHandler.setDefault(manager);

            String method = "POST";
            HttpURLConnection providerLogoutConnection = getSSLconnection(url, method, "?logoutsrc=logoutbutton");
            providerLogoutConnection.connect();

            String redirectLocation = "";
            while (providerLogoutConnection.getResponseCode() / 100 == 3) {
                redirectLocation = providerLogoutConnection.getHeaderField("Location");
                providerLogoutConnection.disconnect();
                providerLogoutConnection = getSSLconnection(redirectLocation, method, "");
                providerLogoutConnection.connect();
            }

            // Success rests only on the final URL ending in /provider/login; the status code is
            // not checked.
            if (!providerLogoutConnection.getURL().toString().endsWith("/provider/login")) {
                throw new Exception("Did not logout correctly. Was redirected to: " + providerLogoutConnection.getURL().toString());
            }

            loggedIn = false;
        } catch (Exception e) {
            throw e;
        } finally {
            CookieHandler.setDefault(oldHandler);
        }
    }

    /**
     * Appends entryPage only when non-empty, so redirect hops use the full Location URL unchanged.
     */
    private static HttpURLConnection getSSLconnection(String ip, String method, String entryPage) throws Exception {
        URL url;
        if (entryPage != null && !entryPage.isEmpty())
            url = new URL(ip + entryPage);
        else url = new URL(ip);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        // Off so the callers' loops can read each Location header and see every hop's URL.
        conn.setInstanceFollowRedirects(false);
        conn.setRequestMethod(method);

        return conn;
    }

    public static CookieManager getManager() {
        return manager;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * True only when both values match those given to initialize and loggedIn holds; a null
     * username throws NullPointerException.
     */
    public static boolean isUserLoggedIn(String username, String password) {
        return username.equals(OAuthHandler.username) && password.equals(OAuthHandler.password) && loggedIn;
    }

    public static String getAccessToken() {
        return loggedIn ? accessToken : null;
    }

    private static void setAccessToken(HttpURLConnection connection) {
        String query = connection.getURL().getQuery();

        if (null != query && query.contains("access_token")) {
            for (String param : query.split("&")) {
                if (param.startsWith("access_token=")) {
                    accessToken = param.substring("access_token=".length());
                    // Only a 36-character value is kept, e.g. access_token=abc gives null, which
                    // also discards a token from an earlier hop; if several appear, the last wins.
                    accessToken = (accessToken.length() == 36) ? accessToken : null;
                }
            }
        }
    }
}
