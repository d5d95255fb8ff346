/*
 * Each worker thread takes claimed image-file records from jobQueue and downloads each through a
 * crawler chosen by its URL, passing the configured proxy settings. It then re-reads the record
 * from the database. If the record still exists and is not marked ready, it stores the image in
 * the local image store and puts the updated record on completeQueue. init, or the full
 * constructor, plus setDbOps must run before run. Failures go to the exception handler and most
 * are retried, up to three attempts per record with growing sleeps. Interruption ends the loop.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler.worker;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.graphic.Dimension;
import com.ericsson.cms.epgmgmt.graphic.ImageFileMetadata;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;
import com.ericsson.cms.epgmgmt.graphic.ImageStoreManager;
import com.ericsson.cms.epgmgmt.graphic.crawler.ImageFileCrawler;
import com.ericsson.cms.epgmgmt.graphic.crawler.WorkerExceptionHandler;
import com.ericsson.cms.epgmgmt.graphic.crawler.configuration.CrawlerConfiguration;
import com.ericsson.cms.epgmgmt.graphic.crawler.exception.CrawlTargetNotFoundException;
import com.ericsson.cms.epgmgmt.graphic.crawler.exception.ImageMissingEntityRelationException;
import com.ericsson.cms.epgmgmt.graphic.crawler.factory.CrawlerFactory;
import com.ericsson.cms.epgmgmt.graphic.crawler.jdbc.DbOperations;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.camel.util.StopWatch;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.Assert;

/**
 * 从URL下载图片文件，并保存在EPG图片缓存中（本地）。
 */
public class CrawlerWorker implements Runnable {

    /**
     * Records claimed by the loader; run blocks on take until one arrives.
     */
    private LinkedBlockingQueue<ImageFiles> jobQueue;

    /**
     * Receives records whose image was stored and whose internalFileId is set; this class only
     * writes to it.
     */
    private LinkedBlockingQueue<ImageFiles> completeQueue;
    
    private Logger logger;

    private ImageStoreManager imageStoreManager;
    
    private CrawlerConfiguration conf;
    
    private static final int MAX_RETRY_COUNT = 3;
    
    /**
     * 5,000 ms per retry step; waitForNextRetry multiplies it by the retry count.
     */
    private static final long TEN_SECONDS_IN_MILLISECONDS = 1000 * 5L;
    
    /**
     * Delay for the current retry. Attempts 0, 1 and 2 wait 0, 5,000 and 10,000 ms.
     */
    private long waitTime=0;
    
    private DbOperations dbOps;
    
    private WorkerExceptionHandler exceptionHandler;

	public CrawlerWorker() {
	}
	
	public CrawlerWorker(CrawlerConfiguration conf,
            LinkedBlockingQueue<ImageFiles> jobQueue, ImageStoreManager imageStoreManager,
            LinkedBlockingQueue<ImageFiles> completeQueue, WorkerExceptionHandler exceptionHandler, Logger logger) {
        this.init(conf, jobQueue, imageStoreManager, completeQueue, exceptionHandler, logger);
    }

    public void init(CrawlerConfiguration conf, LinkedBlockingQueue<ImageFiles> jobQueue,
            ImageStoreManager imageStoreManager, LinkedBlockingQueue<ImageFiles> completeQueue,
            WorkerExceptionHandler exceptionHandler, Logger logger) {
        this.conf = conf;
        this.jobQueue = jobQueue;
        this.imageStoreManager = imageStoreManager;
        this.completeQueue = completeQueue;
        this.exceptionHandler = exceptionHandler;
        this.logger = logger;
    }

    /**
     * 将下载到的文件保存到本地缓存（从URL）。
     * 
     * @param is
     * @param imagesFiles
     * @return
     * @throws IOException
     */
    String storeToLocalPath(InputStream is, ImageFiles imagesFiles) throws IOException {
    	// fileWidth and fileHeight must be non-null because they are unboxed with intValue;
    	// returns the id that the image store assigns.
    	long startTime = System.currentTimeMillis();
        Assert.notNull(is, "download image stream is null");
        String providerId = String.valueOf(imagesFiles.getId().getProviderId());
        ImageStore imageStore = imageStoreManager.getImageStore();
        Assert.notNull(imageStore, "cannot find EPG Image Store for provider:" + providerId);
        
        String id =  imageStore.saveImageFile(providerId, imagesFiles.getId().getEntityType(),
                new ImageFileMetadata(imagesFiles.getId().getImageFileId(), 
                		imagesFiles.getImageTypeId(),
                        new Dimension(imagesFiles.getFileWidth().intValue(), imagesFiles.getFileHeight().intValue()),
                        imagesFiles.getLastUpdateDate(),
                        imagesFiles.getFileFormat(),
                        imagesFiles.getFileUrl()),
                is);
        logger.debug("storeToLocalPath cost {}ms", System.currentTimeMillis() - startTime);
        return id;
    }

    /**
     * Whether the image file has already been downloaded by another crawler.
     * @param record
     * @return
     */
    boolean isImageFileDownloadedByOtherCrawler(ImageFiles record) {
        // Checked on the fresh database copy; a ready flag means the file is already stored, so
        // this worker skips it.
        return record.isFileReady();
    }

    boolean isImageFileErased(ImageFiles record) {
        return null == record;
    }

    

    @Override
    public void run() {
        try {
            // Thread.interrupted clears the flag while checking it; an interrupt during take or
            // sleep surfaces as InterruptedException and is caught at the bottom.
            while(!Thread.interrupted()) {
                ImageFiles jobData = jobQueue.take();
                if(null == jobData) {
                	continue;
                }
                
                int retryCount = 0;
                // The break after the try ends this loop after a success, an invalid record or a
                // non-retryable failure; only the continue on a retryable failure starts another
                // attempt.
                while(retryCount < MAX_RETRY_COUNT) {
	                InputStream imageStream = null;
	                StopWatch stopWatch = new StopWatch();
	                try {
	                    ImageFileCrawler crawler = CrawlerFactory.getCrawler(jobData.getFileUrl());
	                    if(null == crawler) {
	                        logger.error("Crawler worker unable to get crawler for the image URL {}, is it a valid URL? "
	                                , jobData.getFileUrl());
	                        break;
	                    }
	                    
	                    // The stream is opened before the record is re-read, so the finally block
	                    // closes it even when the record turns out to be invalid.
	                    imageStream = crawler.getImageFileInputStream(jobData.getFileUrl(),
	                            conf.getHttpProxyHost(),
	                            conf.getHttpProxyPort(),
	                            conf.getHttpProxyUser(),
	                            conf.getHttpProxyPwd());
	                    
	                    // The row may have been deleted or completed by another crawler since the
	                    // loader queued it.
	                    ImageFiles latestRecord = dbOps.getImageFile(jobData.getId());
	                    if(!recordStillValid(latestRecord)) {
	                    	break;
	                    }
	                    
	                    // Format and internal id go on the fresh copy, not on jobData, so
	                    // completeQueue gets the latest database state.
	                    latestRecord.setFileFormat(crawler.getImgeFileFormat(latestRecord));
	                    String internalFileId = storeImageStream(imageStream, latestRecord);
	                    latestRecord.setInternalFileId(internalFileId);
	                    addToCompleteQueue(latestRecord);
	                    logger.debug("{} crawl file from {} completes",Thread.currentThread().getName(), jobData.getFileUrl());
	                } catch (InterruptedException e) {
	                    // Rethrown so that interruption is never retried; it ends run through the
	                    // outer catch.
	                    throw e;
	                } catch (Exception e) {
	                    // Each failure is reported, including ones then retried, so one record can
	                    // be reported up to three times.
	                    exceptionHandler.handleException(e, jobData);
	                    if(isRetryException(e)) {
	                        // Post-increment: attempt 0 fails and waits 0 ms, attempt 1 waits
	                        // 5,000 ms, and attempt 2 waits 10,000 ms, after which retryCount is 3
	                        // and the loop ends.
	                        waitForNextRetry(retryCount++);
	                        continue;
	                    }
	                } finally {
	                	logger.debug(
	                			String.format("Worker work on \"%s\" cost time %d", jobData.getFileUrl(), stopWatch.stop()));
		                // Always close InputStream 
		                IOUtils.closeQuietly(imageStream);	 
	                }
	                break;
                }
            }
            
        } catch (InterruptedException e) {
        	logger.debug(String.format("Crawler worker was cancelled : %s", e.getMessage()), e);
        }
    }

    /**
     * Sleeps for a growing amount of time before the next retry.
     * 
     * @param currentRetryCount 
     * @throws InterruptedException 
     */
    private void waitForNextRetry(int currentRetryCount) throws InterruptedException {
    	waitTime = currentRetryCount * TEN_SECONDS_IN_MILLISECONDS;
        logger.debug("Wait {} millsecs for another retry",waitTime);
        Thread.sleep(waitTime);
    }

	/**
	 * Only these two exception types end the attempts at once; every other exception is retried.
	 */
	private boolean isRetryException(Exception e) {
    	if (e instanceof ImageMissingEntityRelationException
    		|| e instanceof CrawlTargetNotFoundException) {
    		return false;
    	}
    	return true;
	}

	String storeImageStream(InputStream imageStream, ImageFiles latestRecord) throws IOException {
	    String internalFileId;
	    internalFileId = storeToLocalPath(imageStream, latestRecord);
	    
	    // An empty id from the store becomes an exception, which run treats as retryable.
	    if(StringUtils.isEmpty(internalFileId)) {
	        throw new IllegalArgumentException("Image store return null internal field id!");
	    }
	    return internalFileId;
    }

    /**
     * 检查数据在更新的时候恰好已经被删除，或者被其它进程更新<br>
     * 
     * @param latestRecord
     * @return
     */
    boolean recordStillValid(ImageFiles latestRecord) {
        if (isImageFileErased(latestRecord)) {
            return false;
        }
        if (isImageFileDownloadedByOtherCrawler(latestRecord)) {
            return false;
        }
        return true;
    }

    private void addToCompleteQueue(ImageFiles f) throws InterruptedException {
        // Blocks while completeQueue is full. An InterruptedException from here ends the worker
        // loop in run().
        completeQueue.put(f);
    }

    @Qualifier("dbOps")
    @Autowired
    public void setDbOps(DbOperations dbOps) {
        this.dbOps = dbOps;
    }
}
