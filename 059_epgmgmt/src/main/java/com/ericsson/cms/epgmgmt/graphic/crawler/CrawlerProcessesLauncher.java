/*
 * Starts and stops background image crawling as a LifeCycle bean. The launcher builds one bounded
 * job queue and shares it between the data loader, which fills it, and the worker manager, which
 * empties it. Start does nothing unless the image folder flag is set, the database reports images
 * still to download, and crawling is not already running. Both start and stop are synchronized and
 * switch isActivated. Stop runs in a fixed order: feeding stops first, then queued jobs are
 * discarded, then the workers shut down.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.graphic.ImageStoreManager;
import com.ericsson.cms.epgmgmt.graphic.crawler.configuration.CrawlerConfiguration;
import com.ericsson.cms.epgmgmt.graphic.crawler.jdbc.DbOperations;
import com.ericsson.cms.epgmgmt.graphic.crawler.loader.CrawlerJobDataLoader;
import com.ericsson.cms.epgmgmt.graphic.crawler.worker.CrawlerWorkerManager;
import com.ericsson.cms.epgmgmt.service.LifeCycle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class CrawlerProcessesLauncher implements LifeCycle {

  /**
   * This flag is static and set only through setImageFolderExists, so it applies to every
   * instance; while it is false, start returns at once.
   */
  private static boolean isImageFolderExists;

  private CrawlerConfiguration conf;

  private ImageStoreManager imageStoreManager;

  private LinkedBlockingQueue<ImageFiles> jobQueue;

  private CrawlerWorkerManager workerManager;

  private CrawlerJobDataLoader dataLoader;

  private DbOperations dbOps;

  /**
   * Read and written only inside the synchronized start and stop, so two starts cannot both build
   * a queue.
   */
  private boolean isActivated;

  private static Logger logger = LoggerFactory.getLogger(CrawlerProcessesLauncher.class);

  @Override
  public synchronized void start() {
    // The folder check comes first, so the database count query is skipped when there is no image
    // folder.
    if (!isImageFolderExists || !hasFilesToDownload()) {
      return;
    }

    if (isActivated) {
      return;
    }

    // Queue capacity is worker count times ratio, rounded down: for example, 10 workers with ratio
    // 1.5 give capacity 15.
    jobQueue = new LinkedBlockingQueue<ImageFiles>((int) Math.floor(conf.getCrawlerWorkerSize() * conf.getJobQueueSizeRatio()));
    try {
      conf.checkShouldGenerateLoaderName();
      // Workers and loader get the same queue. The workers are prepared before the loader starts,
      // so there are consumers before jobs arrive.
      workerManager.init(conf, jobQueue, imageStoreManager);
      dataLoader.init(conf, jobQueue);
      workerManager.prepareWorkers();
      dataLoader.start();
      isActivated = true;
    } catch (IOException e) {
      // isActivated stays false after a failure, so a later start call tries again.
      logger.error("Unable to start image file background crawing.", e);
    }
  }

  @Override
  public synchronized void stop() {
    if (!isActivated) {
      return;
    }
    logger.debug("shutting down image crawling");

    // first shutdown the data service to stop feeding more job data
    dataLoader.shutdown();

    // second clear all existing job data
    ArrayList<ImageFiles> arrayList = new ArrayList<ImageFiles>();
    // drainTo empties the queue into a throwaway list, so jobs that were loaded but never taken
    // are dropped; only the count is logged.
    int size = jobQueue.drainTo(arrayList);
    logger.info("{} job data was removed from the queue", size);

    // stop all worker threads
    workerManager.shutdown();
    isActivated = false;
    logger.info("Crawler manager shutdown completed");
  }

  public boolean hasFilesToDownload() {
    long fileCnt = dbOps.getNotReadyImageFilesCount();
    logger.debug("{} images are not downloaded yet.", fileCnt);
    // Any count of at least one means there is work.
    return fileCnt > 0;
  }

  /**
   * Delay new job data being feed into work queue
   */
  public void delayTheDataLoaderSchedule() {
    dataLoader.delayTheSchedule();
  }

  public static void setImageFolderExists(boolean isImageFolderExists) {
    CrawlerProcessesLauncher.isImageFolderExists = isImageFolderExists;
  }

  @Autowired
  public void setConf(CrawlerConfiguration conf) {
    this.conf = conf;
  }

  @Autowired
  public void setImageStoreManager(ImageStoreManager imageStoreManager) {
    this.imageStoreManager = imageStoreManager;
  }

  @Autowired
  public void setWorkerManager(CrawlerWorkerManager workerManager) {
    this.workerManager = workerManager;
  }

  @Autowired
  public void setDataLoader(CrawlerJobDataLoader dataLoader) {
    this.dataLoader = dataLoader;
  }

  @Qualifier("dbOps")
  @Autowired
  public void setDbOps(DbOperations dbOps) {
    this.dbOps = dbOps;
  }

}
