package com.ericsson.cms.epgmgmt.web.servlet.download;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpStatus;

/**
 * File content is TextArea data from client side. Since it could be too
 * long to maintain in session, and the cache size can be customized,
 * adding simple cache support here.
 * 
 * <pre>
 * Only one way to trigger the construction of content for the cache: 
 * 1. client had content for download and send to server, cache key generated then return to client.
 * </pre>
 * 
 */
public class ClientTxtDataToFileServlet extends HttpServlet {
  private static final String KEY_CACHE_KEY = "cacheKey";

  /**
   * Minutes, counted from the last access of an entry.
   */
  private static final int CACHE_EXIPRED_TIME = 30;

  private static final String DEFAULT_FILE_NAME = "unname.txt";

  private static final String KEY_FILE_NAME = "fileName";
  private static final String KEY_CONTENT = "content";
  private String encoding = "UTF-8";

  /**
   * Read only in init, so calling setCacheSize afterwards does not resize a cache that is already
   * built.
   */
  private int cacheSize = 200;

  private static final long serialVersionUID = 3715433177816874134L;
  /**
   * Transient because it is rebuilt in init and not serialized with the servlet.
   */
  private transient Cache<String, TextFileObject> fileCache;

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public void setCacheSize(int cacheSize) {
    this.cacheSize = cacheSize;
  }

  @Override
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    String initParameterEncoding = config.getInitParameter("encoding");
    String initCacheSize = config.getInitParameter("cacheSize");
    if (initParameterEncoding != null) {
      setEncoding(initParameterEncoding);
    }
    if (initCacheSize != null) {
      // A non-numeric cacheSize throws NumberFormatException and fails init.
      setCacheSize(Integer.parseInt(initCacheSize));
    }
    
    // entries expire after CACHE_EXIPRED_TIME minutes without access
    fileCache = CacheBuilder.newBuilder().maximumSize(cacheSize).expireAfterAccess(CACHE_EXIPRED_TIME, TimeUnit.MINUTES).build();
  }

  /**
   * return a file output if cachekey is provided.
   */
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    String cacheKey = request.getParameter(KEY_CACHE_KEY);
    // A non-blank cacheKey serves from the cache, and the content and fileName parameters are
    // ignored.
    if (StringUtils.isNotBlank(cacheKey)) {
      try {
        outputFileFromCache(response, cacheKey);
      } catch (IOException e) {
        throw new ServletException(e);
      }
      return;
    }

    // Without a key, content is taken directly from the request; null content gives an empty file.
    String content = request.getParameter(KEY_CONTENT);
    String fileName = request.getParameter(KEY_FILE_NAME);
    if (StringUtils.isBlank(fileName)) {
      fileName = DEFAULT_FILE_NAME;
    }
    try {
      downloadFile(response, content, fileName);
    } catch (IOException e) {
      throw new ServletException(e);
    }
  }

  /**
   * save content to cache, and print cacheKey to response output, so that client can use the cache key to retrieve content.
   * cache key formated as "timestamp-contentHashcode"
   */
  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException {
    String content = request.getParameter(KEY_CONTENT);
    String fileName = request.getParameter(KEY_FILE_NAME);
    if (StringUtils.isBlank(fileName)) {
      fileName = DEFAULT_FILE_NAME;
    }
    // Example: a post at 1000 ms with content hashCode 99 gives "1000-99", and null content gives
    // "1000-0". A negative hash gives a double dash, as in "1000--5". Equal content posted in the
    // same millisecond gets the same key, and the later put replaces the earlier entry.
    String cacheKey = Long.toString(System.currentTimeMillis()) + "-" + (content == null ? 0 : content.hashCode());
    fileCache.put(cacheKey, new TextFileObject(fileName, content));
    try {
      // The key is the whole response body, written in the configured encoding.
      IOUtils.write(cacheKey, response.getOutputStream(), this.encoding);
    } catch (IOException e) {
      throw new ServletException(e);
    }
  }

  private void outputFileFromCache(HttpServletResponse response, String cacheKey) throws IOException {
    // Unknown, expired and evicted keys all return null; nothing is loaded on a miss.
    TextFileObject file = fileCache.getIfPresent(cacheKey);
    if (file == null) {
      response.setStatus(HttpStatus.BAD_REQUEST.value());
      // plain text so the echoed key is never interpreted as markup
      response.setContentType("text/plain");
      IOUtils.write("Invalid cache key for " + cacheKey, response.getOutputStream(), this.encoding);
      return;
    }
    downloadFile(response, file.getContent(), file.getFileName());

  }

  private void downloadFile(HttpServletResponse response, String content, String fileName) throws IOException {
    String contentType = new MIMEMapper().getContentType(fileName);

    response.setContentType(contentType);
    // quotes and line breaks would break out of the header value
    response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName.replaceAll("[\"\\r\\n]", "_") + "\"");
    // This is the length in bytes after encoding, not in characters: "é" counts 2 in UTF-8.
    response.setContentLength((content != null ? content.getBytes(this.encoding).length : 0));

    IOUtils.write(content, response.getOutputStream(), this.encoding);
  }

}
