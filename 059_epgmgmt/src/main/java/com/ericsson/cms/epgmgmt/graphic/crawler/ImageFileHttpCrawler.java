/*
 * Downloads an image over HTTP, optionally through a proxy with basic authentication, and gives
 * back a fully buffered copy of the body. It reads the response Content-Type into the instance
 * field httpContentFormat, which getImgeFileFormat uses when the record has no stored format. A
 * record's format is therefore only meaningful right after that record's download on the same
 * instance. The HTTP client is shut down and replaced after every request.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.graphic.crawler.exception.CrawlTargetNotFoundException;
import com.ericsson.cms.epgmgmt.graphic.crawler.util.HttpClientUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.camel.util.StopWatch;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageFileHttpCrawler extends ImageFileCrawler {

  private static final String UNKNOWN_FORMAT = "unknown";

  private static final String IMAGE_TYPE_PREFIX = "image";

  private static final String CONTENT_TYPE_SEPARATOR = ";";

  /**
   * Holds the format of the most recent download only, and is overwritten on every successful
   * response.
   */
  private String httpContentFormat;

  /**
   * Static and filled once at class load; it maps the three supported image MIME types to file
   * extensions.
   */
  private static Map<String, String> contentTypeExtensionMap = new HashMap<String, String>();

  private Logger logger = LoggerFactory.getLogger(ImageFileHttpCrawler.class);

  private DefaultHttpClient httpClient = HttpClientUtil.getDefaultHttpClient();

  static {
    contentTypeExtensionMap.put("image/gif", "gif");
    contentTypeExtensionMap.put("image/jpeg", "jpg");
    contentTypeExtensionMap.put("image/png", "png");
  }

  @Override
  public InputStream getImageFileInputStream(String fileUrl, String proxyHost, int proxyPort, String proxyUser, String proxyPwd)
      throws IOException {
    StopWatch stopWatch = new StopWatch();
    InputStream imageStream = null;
    try {
      HttpClientUtil.configureBasicAuthHttpProxy(httpClient, proxyHost, proxyPort, proxyUser, proxyPwd);
      HttpGet get = new HttpGet(fileUrl);
      HttpResponse response = httpClient.execute(get);

      // A 404 becomes CrawlTargetNotFoundException, which WorkerExceptionHandler uses to remove
      // the image record; any other status other than 200 is a plain IOException.
      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
          throw new CrawlTargetNotFoundException("Response return status " + response.getStatusLine().getStatusCode());
        }
        throw new IOException("Response return status:" + response.getStatusLine().getStatusCode());
      }

      getFileFormatFromContentType(response);
      imageStream = response.getEntity().getContent();
      // The body is copied into memory so the network stream can be closed in the finally block
      // while the caller still gets readable data.
      return IOUtils.toBufferedInputStream(imageStream);
    } finally {
      IOUtils.closeQuietly(imageStream);
      // A fresh client from HttpClientUtil replaces the old one on every call, including failed
      // ones, so proxy settings do not carry over between downloads.
      HttpClientUtil.shutdownClient(httpClient);
      httpClient = HttpClientUtil.getDefaultHttpClient();
      logger.debug("getImageFileInputStream cost time {}ms", stopWatch.stop());
    }
  }

  private void getFileFormatFromContentType(HttpResponse response) {
    httpContentFormat = UNKNOWN_FORMAT;
    Header responseContentType = response.getEntity().getContentType();
    if (null == responseContentType) {
      return;
    }
    // Parameters after ";" are dropped: for example, "image/jpeg; charset=binary" gives
    // "image/jpeg", which maps to "jpg".
    String contentType = responseContentType.getValue().split(CONTENT_TYPE_SEPARATOR)[0].trim();
    // A non-image type, a missing header or an unmapped image type becomes "unknown".
    if (contentType.startsWith(IMAGE_TYPE_PREFIX)) {
      httpContentFormat = contentTypeExtensionMap.get(contentType);
    }
    if (StringUtils.isEmpty(httpContentFormat)) {
      httpContentFormat = UNKNOWN_FORMAT;
    }
  }

  @Override
  public String getImgeFileFormat(ImageFiles record) {
    String defaultFormat = super.getImgeFileFormat(record);
    // Example: a record with format "png" gives "png"; a record with no format gives whatever the
    // last Content-Type produced, such as "jpg" or "unknown".
    return StringUtils.isEmpty(defaultFormat) ? httpContentFormat : defaultFormat;
  }

  public void setHttpClient(DefaultHttpClient httpClient) {
    this.httpClient = httpClient;
  }

}
