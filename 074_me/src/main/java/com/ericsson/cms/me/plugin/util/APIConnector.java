/*
 * Fetches a URL over HTTP and returns the whole response body as one string. Both public request
 * methods parse the string URL and hand off to the private request(URL, Map), which opens the
 * connection through getHttpURLConnection. When the props map names a host and a positive port,
 * the connection goes through an HTTP proxy, with a Basic Proxy-Authorization header if a username
 * and password are also given. An HTTP error becomes MEConnectException, carrying the status code
 * and the error body, and callers get it unwrapped. Any other failure reaches callers of the
 * string overloads as MEPluginException. All members are static, and no state is kept between
 * calls.
 */
package com.ericsson.cms.me.plugin.util;

import com.ericsson.cms.me.plugin.exception.MEConnectException;
import com.ericsson.cms.me.plugin.exception.MEPluginException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class APIConnector {

    /** Property key for the proxy host name */
    public static final String PROXY_HOST_PARAM     = "proxyHost";
    /** Property key for the proxy port */
    public static final String PROXY_PORT_PARAM     = "proxyPort";
    /** Property key for the proxy user name */
    public static final String PROXY_USERNAME_PARAM = "proxyUsername";
    /** Property key for the proxy password */
    public static final String PROXY_PASSWORD_PARAM = "proxyPassword";

    /**
     * returns the resulting String from the query
     * 
     * @param urlStr
     * @param props
     * @return
     * @throws MEConnectException
     * @throws MEPluginException
     */
    public static String request ( String urlStr, Map<String, String> props )
                                                                             throws MEConnectException, MEPluginException
    {
        String result = "";

        URL url;
        try
        {
            url = new URL(urlStr);
            // Passing the props map on lets the proxy settings in it apply; a null map means a
            // direct connection.
            result = request(url, props);

        }
        catch (MalformedURLException mue)
        {
            throw new MEPluginException(mue);
        }
        catch (MEConnectException mce)
        {
            // Rethrown as is so callers still see the HTTP status code and error body rather than
            // a wrapped cause.
            throw mce;
        }
        catch (Exception e)
        {
            // Any other failure, such as an IOException or a bad proxy port number, is wrapped as
            // MEPluginException.
            throw new MEPluginException(e);
        }

        return result;
    }

    /**
     * returns the response
     * 
     * @param urlStr
     * @return
     * @throws MEConnectException
     * @throws MEPluginException
     */
    public static String request ( String urlStr ) throws MEConnectException, MEPluginException
    {
        String result = "";
        URL url;
        try
        {
            url = new URL(urlStr);
            // Goes through request(URL), which passes null props, so this overload never uses a
            // proxy.
            result = request(url);

        }
        catch (MalformedURLException mue)
        {
            throw new MEPluginException(mue);
        }
        catch (MEConnectException mce)
        {
            throw mce;
        }
        catch (Exception e)
        {
            throw new MEPluginException(e);
        }
        return result;
    }

    /**
     * returns the response
     * 
     * @param url
     * @return
     * @throws MEConnectException
     * @throws IOException
     * @throws Exception
     */
    public static String request ( URL url ) throws IOException, MEConnectException, Exception
    {
        return request(url, null);
    }

    /**
     * returns the response
     * 
     * @param url
     * @param props
     * @return
     * @throws IOException
     * @throws MEConnectException
     * @throws Exception
     */
    private static String request ( URL url, Map<String, String> props ) throws IOException, MEConnectException, Exception
    {
        StringBuilder result = new StringBuilder();

        BufferedReader rd = null;
        HttpURLConnection cnx = null;
        try
        {
            cnx = getHttpURLConnection(url, props);
            // For an error status, getInputStream throws an IOException; the catch block below
            // turns that into MEConnectException.
            InputStream is = cnx.getInputStream();
            // Reads as UTF-8, not the charset the response declares.
            InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
            rd = new BufferedReader(isr);
            String line = null;

            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ( (line = rd.readLine()) != null)
            {
                result.append(line);
            }

        }
        catch (Exception eclient)
        {
            // handle it so that we can get as much info from the remote end as
            // possible
            if ( (cnx != null) && (cnx instanceof HttpURLConnection))
            {
                // The status code and the error stream are read only after a failure. If
                // getErrorStream returns null, the InputStreamReader constructor throws, and the
                // original exception is rethrown instead. The error body is decoded with the
                // platform default charset.
                try
                {
                    HttpURLConnection httpCnx = cnx;
                    int responseCode = (httpCnx).getResponseCode();
                    InputStream is = httpCnx.getErrorStream();
                    BufferedReader errorReader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder errorBuilder = new StringBuilder();
                    String errorLine = null;
                    while ( (errorLine = errorReader.readLine()) != null)
                    {
                        errorBuilder.append(errorLine);
                    }
                    throw new MEConnectException(responseCode, errorBuilder.toString());
                }
                catch (MEConnectException e)
                {
                    // Caught only so that the generic catch below does not replace this exception
                    // with the original failure.
                    throw e;
                }
                catch (Exception e)
                {
                    // Any problem while collecting error details falls back to the first
                    // exception.
                    throw eclient;
                }
            }
            else
            {
                // A null connection means it was never opened, for example because the proxy port
                // could not be parsed, so there is no status code to read.
                throw eclient;
            }

        }
        finally
        {
            // Runs on success and on failure alike; an error while closing is ignored so that it
            // cannot hide the result or the first exception.
            if (rd != null)
            {
                try
                {
                    rd.close();
                }
                catch (IOException e)
                {
                }
            }
            if ( (cnx != null) && (cnx instanceof HttpURLConnection))
            {
                cnx.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * returns the connection to use
     * 
     * @param url
     * @param props
     * @return
     * @throws IOException
     * @throws EncoderException
     */
    private static HttpURLConnection getHttpURLConnection ( URL url, Map<String, String> props ) throws IOException,
                                                                                                                EncoderException
    {
        // getProxy returns null unless both host and port are non-blank and the port is positive,
        // so a null proxy here means a direct connection.
        Proxy proxy = (props == null) ? null : getProxy(props.get(PROXY_HOST_PARAM), props.get(PROXY_PORT_PARAM));
        HttpURLConnection cnx;

        if ( (props != null) && (proxy != null))
        {
            cnx = (HttpURLConnection)url.openConnection(proxy);
            // Proxy credentials apply only on this proxied branch; a direct connection never gets
            // the Proxy-Authorization header.
            setAuthenticator(cnx, props.get(PROXY_USERNAME_PARAM), props.get(PROXY_PASSWORD_PARAM));
        }
        else
        {
            cnx = (HttpURLConnection)url.openConnection();
        }
        return cnx;
    }

    /**
     * returns a proxy
     * 
     * @param proxyHost
     * @param proxyPort
     * @return
     */
    private static Proxy getProxy ( String proxyHost, String proxyPort )
    {
        if ( (StringUtils.isBlank(proxyPort)) || (StringUtils.isBlank(proxyHost)))
        {
            return null;
        }

        Proxy proxy = null;

        int proxyPortNum = 0;
        // A non-numeric port such as "abc" throws NumberFormatException. The private request
        // rethrows it, and the string overloads wrap it as MEPluginException.
        proxyPortNum = Integer.parseInt(proxyPort);

        // A port of 0 or below gives no proxy, so the request goes out directly.
        if (proxyPortNum > 0)
        {
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPortNum));
        }
        return proxy;
    }

    /**
     * sets the proxy authentication header on the connection
     * 
     * @param cnx
     * @param proxyUsername
     * @param proxyPassword
     * @throws EncoderException
     */
    private static void setAuthenticator ( HttpURLConnection cnx, String proxyUsername, String proxyPassword ) throws EncoderException
    {
        // Both values are needed; if either is blank, no header is set and the proxy sees no
        // credentials.
        if ( (StringUtils.isBlank(proxyUsername)) || (StringUtils.isBlank(proxyPassword)))
        {
            return;
        }

        String headerKey = "Proxy-Authorization";
        // Username "u" and password "p" encode "u:p" as "dTpw", giving "Basic dTpw". encodeBase64
        // adds no line breaks, so the header stays on one line.
        String headerValue = "Basic "
            + new String(Base64.encodeBase64((proxyUsername + ":" + proxyPassword).getBytes(StandardCharsets.UTF_8)),
                         StandardCharsets.US_ASCII);

        cnx.setRequestProperty(headerKey, headerValue);
    }

    /**
     * @param args
     */
    public static void main ( String[] args )
    {

        // Runs two sample requests, one proxied and one direct, and prints each body; any failure
        // prints its stack trace to stderr.
        try
        {
            String url = "http://api.rottentomatoes.com/api/public/v1.0/movies/771205893.json";
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

            params.put("apiKey", "YOUR_API_KEY");

            // Gives the base URL plus "?apiKey=" and the parameter value, as QueryBuilder joins
            // key=value pairs with "&" after a "?".
            String query = QueryBuilder.create(url, params);
            System.out.println("Querying " + query);
            Map<String, String> props = new HashMap<String, String>();
            props.put(PROXY_HOST_PARAM, "proxy.example");
            props.put(PROXY_PORT_PARAM, "8080");

            System.out.println(APIConnector.request(query, props));
            System.out.println(APIConnector.request("http://203.0.113.10"));

        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }

    }

}
