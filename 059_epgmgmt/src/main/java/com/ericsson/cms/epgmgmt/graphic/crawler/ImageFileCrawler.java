/*
 * Base type for protocol-specific image fetchers: subclasses open the image stream, and this class
 * gives the stored file format.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

public abstract class ImageFileCrawler {

  public abstract InputStream getImageFileInputStream(String fileUrl, String proxyHost, int proxyPort, String proxyUser, String proxyPwd)
      throws IOException;
  
  /**
   * Returns the format stored on the record, or an empty string when none is set; subclasses can
   * fill that gap.
   */
  public String getImgeFileFormat(ImageFiles record) {
    if (StringUtils.isNotEmpty(record.getFileFormat())) {
      return record.getFileFormat();
    }
    return "";
  }
}
