/*
 * Builds URLs for a server endpoint under the module base URL and starts text file downloads from
 * the browser. A builder comes either from raw content, query-encoded up front, or from a relative
 * request URL, and toFileName can then replace the default name. A GET download opens one URL
 * carrying the content, while a POST download sends the content in the body, receives a cache key
 * as the response text, and then opens a second URL that fetches the file by that key.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;

/**
 * RequestBuilder的封装，用于下载文本文件
 * 
 */
public class DownLoadTextFileRequestBuilder {

  /**
   * Relative path of the endpoint, appended to GWT.getModuleBaseURL().
   */
  private static final String SERVICE_PATH = "txtDataToFile";

  /**
   * Used unless toFileName is called; it is placed into URLs without encoding.
   */
  private String fileName = "export.txt";

  // 用在URL的参数时须先进行编码
  private String content;

  /**
   * Set only by fromRequestURL; when blank, the GET URL is built from fileName and content
   * instead.
   */
  private String url;

  private DownLoadTextFileRequestBuilder(String content) {
    this.content = content;
  }

  private DownLoadTextFileRequestBuilder() {

  }

  /**
   * 通过字符串内容构建
   * 
   * @param content 会先进行URL编码
   * @return
   */
  public static DownLoadTextFileRequestBuilder fromContent(String content) {
    String encoded = URL.encodeQueryString(content);
    GWT.log(encoded);
    return new DownLoadTextFileRequestBuilder(encoded);
  }

  /**
   * Stores url as given; the encoded form is only logged, and toGetUrl appends the stored value to
   * the module base URL.
   */
  public static DownLoadTextFileRequestBuilder fromRequestURL(String url) {

    DownLoadTextFileRequestBuilder builder = new DownLoadTextFileRequestBuilder();

    builder.url = url;

    String encoded = URL.encode(url);
    GWT.log(encoded);

    return builder;

  }

  /**
   * 设定下载的文件名
   * 
   * @param fileName
   * @return
   */
  public DownLoadTextFileRequestBuilder toFileName(String fileName) {
    this.fileName = fileName;
    return this;
  }

  /**
   * 成产GET方法的url
   * 
   * @return
   */
  public String toGetUrl() {
    // A builder from fromContent has no url, so it takes the first branch.
    return StringUtils.isBlank(url)//
        ? GWT.getModuleBaseURL() + SERVICE_PATH + "?fileName=" + fileName + "&content=" + content
        : GWT.getModuleBaseURL() + url;
  }

  /**
   * 成产POST方法的url
   * 
   * @return
   */
  public String toPostUrl() {
    return GWT.getModuleBaseURL() + SERVICE_PATH + "?fileName=" + fileName;
  }

  /**
   * 用get方式下载
   */
  public void executeGetDownload() {
    // "_parent" replaces the parent frame's page with the download.
    Window.open(toGetUrl(), "_parent", "");
  }

  /**
   * 用post方式下载
   */
  public void executePostDownload() {
    RequestBuilder builder = new RequestBuilder(RequestBuilder.POST, toPostUrl());

    builder.setHeader("Content-type", "application/x-www-form-urlencoded");

    try {
      // content is already query-encoded by fromContent, matching the form-urlencoded header set
      // above.
      builder.sendRequest("content=" + content, new RequestCallback() {
        @Override
        public void onResponseReceived(Request request, Response response) {
          // Any status other than 200 stops here with an alert and no download.
          if (response.getStatusCode() != Response.SC_OK) {
            PopupBuilder.alert("something wrong here: " + response.getStatusCode() + " " + response.getStatusText());
            return;
          }
          String cacheKey = response.getText();
          String fullUrl = GWT.getModuleBaseURL() + SERVICE_PATH + "?cacheKey=" + cacheKey;
          Window.open(fullUrl, "_parent", "");
        }

        @Override
        public void onError(Request request, Throwable exception) {
          PopupBuilder.alert("something wrong here" + exception.getMessage());
        }
      });
    } catch (RequestException e) {
      PopupBuilder.alert("something wrong here: " + e.getMessage());
      GWT.log(e.getMessage());
    }
  }
}
