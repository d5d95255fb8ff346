package com.ericsson.cms.epgmgmt.web.servlet.download;

/**
 * A text file held for download: its name and content.
 */
public class TextFileObject {

  private final String fileName;
  private final String content;

  public TextFileObject(String fileName, String content) {
    this.fileName = fileName;
    this.content = content;
  }

  public String getFileName() {
    return fileName;
  }

  public String getContent() {
    return content;
  }
}
