/*
 * Wraps construction of Commons HttpClient GET and POST methods for a URL in overridable instance
 * methods, so a subclass or mock can supply other method objects.
 */
package com.ericsson.neptune.http;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpMethodFactory
{
    public GetMethod get(final String url)
    {
        return new GetMethod(url);
    }

    public PostMethod post(final String url)
    {
        return new PostMethod(url);
    }
}
