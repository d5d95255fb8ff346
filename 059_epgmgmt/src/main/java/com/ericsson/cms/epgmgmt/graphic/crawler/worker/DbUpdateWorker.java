/*
 * Marks finished image files as ready in the database, in batches taken from a shared queue. Each
 * pass blocks for one record, waits up to a minute for a second, drains whatever else is queued,
 * sorts the batch by internal file id and writes it through dbOps in one batch call. init must
 * supply the queue and setDbOps the DB access before run starts. The loop runs until its thread is
 * interrupted.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler.worker;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.graphic.crawler.jdbc.DbOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class DbUpdateWorker implements Runnable {
	private LinkedBlockingQueue<ImageFiles> updateQueue;
	
	private static Logger logger = LoggerFactory.getLogger(DbUpdateWorker.class);

	private static int FILE_IS_READY = 1;
	/**
	 * 1000 * 60 = 60000 ms, one minute.
	 */
	private static final int MAX_WAIT_FOR_UPDATE = 1000 * 60;
	private DbOperations dbOps;
	public DbUpdateWorker() {}
	
	public DbUpdateWorker(LinkedBlockingQueue<ImageFiles> updateQueue) {
		init(updateQueue);
	}
	
	public void init(LinkedBlockingQueue<ImageFiles> updateQueue) {
		this.updateQueue = updateQueue;
	}
	
	@Override
	public void run() {
		while (! Thread.interrupted()) {
			try {
				ImageFiles f = updateQueue.take();
				
				if (null == f) continue;
				
				List<ImageFiles> imageFiles = new ArrayList<ImageFiles>();
				imageFiles.add(f);
				
				try {
					// Waiting for a second record lets more work gather before the database write.
					// A lone record is written after at most one minute.
					f = updateQueue.poll(MAX_WAIT_FOR_UPDATE, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					// If interrupted here, the interrupt flag is set again and the batch collected
					// so far is still written. The loop condition then ends the thread.
					f = null;
					Thread.currentThread().interrupt();
				}

				if (null != f) imageFiles.add(f);

				// Moves every record now queued into the batch without blocking.
				updateQueue.drainTo(imageFiles);
				// Each batch is updated in ascending internal file id order.
				sortImages(imageFiles);
				completeImageFileDownloadBatch(imageFiles);

			} catch (InterruptedException e) {
				logger.info("{} was cancelled.", Thread.currentThread().getName());
				Thread.currentThread().interrupt();
			} catch (Exception e) {
				logger.error(Thread.currentThread().getName() + " update image file complete status failed", e);
			}
		}
	}
	
	void sortImages(List<ImageFiles> imageFiles) {
		Collections.sort(imageFiles, 
				new Comparator<ImageFiles>() {
					@Override
					public int compare(ImageFiles o1, ImageFiles o2) {
						return o1.getInternalFileId().compareTo(o2.getInternalFileId());
					}
				});
	}
	
	private void completeImageFileDownloadBatch(List<ImageFiles> records) {
	    // Per-statement update counts are added up for the debug log only. For example, counts {1,
	    // 1, 0} log a total of 2.
	    int[] recordUpdated = dbOps.updateImageFileDownloadStatusBatch(records, FILE_IS_READY);
	    int total = 0;
	    for (int i = 0; i < recordUpdated.length; i++) {
	        total += recordUpdated[i];
	    }
		logger.debug("{} was batch updated by worker to complete the download", total);
	}

	@Qualifier("dbOps")
	@Autowired
	public void setDbOps(DbOperations dbOps) {
		this.dbOps = dbOps;
	}

}
