/*
 * Handles a failed crawl job for a worker thread. Two exception types also delete the image file
 * record: images with no program or station relation, and targets that return not found. The
 * failure is then logged at error level.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.graphic.crawler.exception.CrawlTargetNotFoundException;
import com.ericsson.cms.epgmgmt.graphic.crawler.exception.ImageMissingEntityRelationException;
import com.ericsson.cms.epgmgmt.graphic.crawler.jdbc.DbOperations;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class WorkerExceptionHandler {
  private DbOperations dbOps;

  /**
   * Set only through setCrawlerLogger; it must be set before handleException is called.
   */
  private Logger crawlerLogger;

  /**
   * Other exception types are only logged. The final error log is reached whether or not a record
   * was removed, unless the removal throws something other than InterruptedException.
   */
  public void handleException(Exception e, ImageFiles jobData) {
    try {
      if (e instanceof ImageMissingEntityRelationException) {
        crawlerLogger.warn("{} remove image without program/station, image file id: {}", Thread.currentThread().getName(),
            jobData.getId().getImageFileId());
        // The image file row is deleted by its composite id, so the loader will not hand this job
        // out again.
        dbOps.removeImageFile(jobData.getId());

      } else if (e instanceof CrawlTargetNotFoundException) {
        crawlerLogger.warn(Thread.currentThread().getName() + " failed to crawl file from \"" + jobData.getFileUrl() + "\"", e);
        crawlerLogger.debug("{} remove not found image for URL {}", Thread.currentThread().getName(), jobData.getFileUrl());
        dbOps.removeImageFile(jobData.getId());
      }
    } catch (InterruptedException ex) {
      // if method throw InterruptedException,the thread's interrupted status is cleared and should set interrupt
      // signal
      Thread.currentThread().interrupt();
    }

    // This runs after the warn lines of either branch as well, so removed jobs are logged twice at
    // different levels.
    crawlerLogger.error(Thread.currentThread().getName() + " failed to crawl file from \"" + jobData.getFileUrl() + "\"", e);

  }

  @Qualifier("dbOps")
  @Autowired
  public void setDbOps(DbOperations dbOps) {
    this.dbOps = dbOps;
  }

  public void setCrawlerLogger(Logger crawlerLogger) {
    this.crawlerLogger = crawlerLogger;
  }

}
