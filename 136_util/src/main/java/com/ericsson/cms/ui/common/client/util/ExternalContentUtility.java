/*
 * Builds relative "/content/" URLs that carry an external URL as the Base64 of its UTF-8 bytes,
 * followed by query parameters that name a file type and, optionally, a response type. Each public
 * rebuild method follows the same steps: encode the input, prefix it with the content path, then
 * append parameters through one shared helper that chooses "?" or "&". isBlob separately tests
 * whether a string is an absolute http or https address. All members are static, and no mutable
 * state is shared.
 */
package com.ericsson.cms.ui.common.client.util;

import com.google.common.io.BaseEncoding;
import com.google.gwt.core.client.GWT;

import java.io.UnsupportedEncodingException;

/**
 * The Class ExternalContentUtility.
 */
public final class ExternalContentUtility {
    public final static String URL_CONTENT_PREFIX = "/content/" ;
    public final static String PARAM_FILETYPE = "fileType" ;
    public final static String PARAM_RESPONSETYPE = "responseType" ;
    public final static String FILETYPE_BLOB = "BLOB" ;
    public final static String FILETYPE_AVI = "AVI" ;
    public final static String FILETYPE_PROXY_BLOB = "PROXY_BLOB" ;
    public final static String RESPONSETYPE_BASE64 = "BASE64" ;
    

    private static final String PREFIX_HTTP = "http://";
    private static final String PREFIX_HTTPS = "https://";
    
    /**
     * The constructor is private, so the class is used only through its static members.
     */
    private ExternalContentUtility() {	

    }
    
    
    /**
     * This method checks whether the input String starts with "http://" or "https://".
     *
     * @param blobContentUrl This is the input url.
     * @return true, if is blob
     */
    public static boolean isBlob(final String blobContentUrl) {
        if (blobContentUrl == null || blobContentUrl.length() == 0) {
            return false;
        } else {
            String url = blobContentUrl.toLowerCase();
            return (url.startsWith(PREFIX_HTTP) || url.startsWith(PREFIX_HTTPS));
            
        }
    }
    
    /**
     * For an input u, returns "/content/" + Base64(u) + "?fileType=AVI" when isAvi is true, or the
     * same with "?fileType=BLOB" otherwise.
     */
    public static String rebuildURL(final String blobContentUrl, final boolean isAvi){
        
        String rerouteUrl = null;
        
        // The input must be non-null, because calling getBytes on null throws
        // NullPointerException.
        String base64Blob = base64Encoding(blobContentUrl);
        
        String startedWithRestPortion = startWithContent(base64Blob);
        
        if(isAvi==true){
            rerouteUrl = appendWithAviParameter(startedWithRestPortion);
        }else{
            rerouteUrl = appendWithBlobParameter(startedWithRestPortion);
        }
    	return rerouteUrl;
    }
    
    /**
     * This method is used to convert to the Proxy BLOB Url.
     * Params:
     * 		String blobContentUrl => blob url as input
     * Return:
     * 		String => the proxy url, with the fileType parameter set to PROXY_BLOB.
     */
    public static String rebuildProxyURL(final String blobContentUrl){
        String rerouteUrl = null;
        
        String base64Blob = base64Encoding(blobContentUrl);
        
        String startedWithRestPortion = startWithContent(base64Blob);
        
        rerouteUrl = appendWithProxyBlobParameter(startedWithRestPortion);
        
        return rerouteUrl;
    }
    
    
    public static String rebuildURLWithReturnTypeBase64(final String blobContentUrl){
        String rerouteUrl = null;
        
        // The URL rebuilt here already carries "?fileType=BLOB", so the response type is joined
        // with "&", giving "/content/<base64>?fileType=BLOB&responseType=BASE64".
        rerouteUrl = rebuildURL(blobContentUrl, false);
        
        rerouteUrl = appendWithReturnType(rerouteUrl);
        
        return rerouteUrl;
    }

    private static String base64Encoding(final String url){
        String base64String = null;
        try{
            byte[] urlBytes = url.getBytes("UTF-8");
            // Uses Guava's standard padded Base64 alphabet; if the catch branch ran, the method
            // would return null.
            base64String =BaseEncoding.base64().encode(urlBytes);
        }catch(UnsupportedEncodingException e){
            // shouldn't reach here.
            GWT.log("Exception: ", e);
        }
        
        return base64String;
    }
    
    private static String appendParameterForUrl(final String url,final String para, final String value){
        StringBuilder sb = null;
        // A "?" anywhere in the URL counts, so the first parameter is joined with "?" and later
        // ones with "&"; names and values are appended unescaped.
        if (url.contains("?")){
            sb = new StringBuilder(url).append("&").append(para).append("=").append(value);
        }else{
            sb = new StringBuilder(url).append("?").append(para).append("=").append(value);
        }
        return sb.toString();
    }
    
    
    private static String startWithContent(final String url){
        // The standard Base64 alphabet contains no "?", so the first parameter appended after this
        // prefix always uses "?".
        return new StringBuilder(URL_CONTENT_PREFIX).append(url).toString();
    }
    
    private static String appendWithAviParameter(final String url){
        return appendParameterForUrl(url, PARAM_FILETYPE, FILETYPE_AVI);
    }
    
    private static String appendWithBlobParameter(final String url){
        return appendParameterForUrl(url, PARAM_FILETYPE, FILETYPE_BLOB);
    }
    
    private static String appendWithProxyBlobParameter(final String url){
        return appendParameterForUrl(url, PARAM_FILETYPE, FILETYPE_PROXY_BLOB);
    }
    
    private static String appendWithReturnType(final String url){
        // In the shown code this is called only after a fileType parameter, so it always uses "&".
        return appendParameterForUrl(url, PARAM_RESPONSETYPE, RESPONSETYPE_BASE64);
    }
    
}
