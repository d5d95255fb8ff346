/*
 * Crawler subclass for FTP sources; it inherits the stored-format lookup from ImageFileCrawler
 * unchanged.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler;

import java.io.IOException;
import java.io.InputStream;

public class ImageFileFtpCrawler extends ImageFileCrawler {

  @Override
  public InputStream getImageFileInputStream(String fileUrl, String proxyHost, int proxyPort, String proxyUser,
      String proxyPwd) throws IOException {

    throw new RuntimeException("Not implement yet");
  }

}
