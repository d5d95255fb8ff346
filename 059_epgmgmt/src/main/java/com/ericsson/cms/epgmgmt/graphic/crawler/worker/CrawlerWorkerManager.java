/*
 * Runs the image crawler on two fixed thread pools: crawler workers receive the shared job queue,
 * the image store and a bounded completion queue, and DB update workers consume that completion
 * queue. init, called directly or by the three-argument constructor, must run before
 * prepareWorkers, because it creates the pools and the completion queue that the workers are wired
 * to. prepareWorkers gets each worker from the application context and submits one per configured
 * thread. shutdown cancels every recorded future and then shuts down both pools with a bounded
 * wait. The setters replace pools, futures, the queue or the logger after construction.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler.worker;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.graphic.ImageStoreManager;
import com.ericsson.cms.epgmgmt.graphic.crawler.ErrorLogThrottleHandler;
import com.ericsson.cms.epgmgmt.graphic.crawler.WorkerExceptionHandler;
import com.ericsson.cms.epgmgmt.graphic.crawler.configuration.CrawlerConfiguration;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrawlerWorkerManager {
	private static final String DB_UPDATE_WORKER_NAME = "dbUpdateWorker";
	private static final String CRAWLER_WORKER_NAME = "crawlerWorker";
	private static final String WORKER_EXCEPTIN_HANDLER_NAME = "workerExceptionHandler";
	private static Logger logger = LoggerFactory.getLogger(CrawlerWorkerManager.class);
	private ExecutorService crawlerWorkerPool;
	private ExecutorService crawlerDBWriterPool;
	private LinkedBlockingQueue<ImageFiles> jobQueue;
	private ImageStoreManager imageStore;
	private CrawlerConfiguration conf;
	private static final String CRAWLER_NAME_PREFIX = "EPG-ImageCrawlerWorker-%d";

	private static final String CRAWLER_DB_WRITER_PREFIX = "EPG-ImageCrawler-DBWriter-%d";

	/**
	 * Capacity of the completion queue between crawler workers and DB writers, so it cannot grow
	 * without bound when the writers fall behind.
	 */
	private static final int COMPLETE_QUEUE_SIZE = 1000;
	private Logger loggerImpl = LoggerFactory.getLogger(
			CrawlerWorker.class
			);
	private ErrorLogThrottleHandler throttleLogHandler = new ErrorLogThrottleHandler(loggerImpl);
	/**
	 * Dynamic proxy over the Logger interfaces of loggerImpl: every logging call goes through
	 * throttleLogHandler, which was built around loggerImpl. Workers and the exception handler get
	 * this proxy, not the raw logger.
	 */
	private Logger throttlelogger = (Logger)Proxy.newProxyInstance( 
			loggerImpl.getClass().getClassLoader(), 
			loggerImpl.getClass().getInterfaces(),
			throttleLogHandler);
	private List<Future<?>> workerThreadFutures = new ArrayList<Future<?>>();
	private List<Future<?>> dbWorkerThreadFutures = new ArrayList<Future<?>>();
	private LinkedBlockingQueue<ImageFiles> jobCompleteQueue;
	public CrawlerWorkerManager() {}
	
	public CrawlerWorkerManager(CrawlerConfiguration conf, LinkedBlockingQueue<ImageFiles> jobQueue,
			ImageStoreManager imageStore) throws IOException {
		init(conf, jobQueue, imageStore);
	}

	public void init(CrawlerConfiguration conf, LinkedBlockingQueue<ImageFiles> jobQueue,
			ImageStoreManager imageStore) throws IOException {
		this.conf = conf;
		this.jobQueue = jobQueue;
		this.imageStore = imageStore;
		
		// A fresh queue on each init; all workers created later by prepareWorkers share this one
		// instance.
		jobCompleteQueue = new LinkedBlockingQueue<>(COMPLETE_QUEUE_SIZE);
		
		// ThreadFactoryBuilder fills %d with a running counter, giving thread names such as
		// EPG-ImageCrawlerWorker-0.
		crawlerWorkerPool = Executors.newFixedThreadPool(conf.getCrawlerWorkerSize(), 
				new ThreadFactoryBuilder()
				.setNameFormat(CRAWLER_NAME_PREFIX).build());
		crawlerDBWriterPool = Executors.newFixedThreadPool(conf.getDbWorkerSize(), 
				new ThreadFactoryBuilder()
				.setNameFormat(CRAWLER_DB_WRITER_PREFIX).build());
	}
	
	public void prepareWorkers() {
		// The exception handler is fetched once and shared by every crawler worker, after it is
		// given the throttled logger.
		WorkerExceptionHandler exceptionHandler = ApplicationContextUtil.getBean(
				WORKER_EXCEPTIN_HANDLER_NAME, WorkerExceptionHandler.class);
		exceptionHandler.setCrawlerLogger(throttlelogger);
		// One long-running worker per pool thread, so each worker keeps its thread busy until it
		// is cancelled.
		for (int i = 0; i < conf.getCrawlerWorkerSize(); i++) {
			CrawlerWorker worker = ApplicationContextUtil.getBean(CRAWLER_WORKER_NAME,
					CrawlerWorker.class);
			worker.init(conf, jobQueue, imageStore, jobCompleteQueue, exceptionHandler, throttlelogger);
			// The futures are kept so that shutdown can interrupt the running workers.
			workerThreadFutures.add(crawlerWorkerPool.submit(worker));
		}
		for (int i = 0; i < conf.getDbWorkerSize(); i++) {
			DbUpdateWorker updateWorker = ApplicationContextUtil.getBean(
					DB_UPDATE_WORKER_NAME, 
					DbUpdateWorker.class
					);
			updateWorker.init(jobCompleteQueue);
			dbWorkerThreadFutures.add(crawlerDBWriterPool.submit(updateWorker));
		}
	}
	
	public void shutdown() {
		logger.debug("Crawler worker manager begin to shutdown");
		// The throttle handler is stopped first, before the workers that log through it are
		// cancelled.
		throttleLogHandler.shutdown();
		// cancel(true) interrupts running workers; DbUpdateWorker, for example, leaves its loop
		// once its thread is interrupted.
		cancelFutures(workerThreadFutures);
		cancelFutures(dbWorkerThreadFutures);
		List<Runnable> taskList  = shutdownThreadList(crawlerWorkerPool);
		logger.debug("{} crawler in the waiting list were cancelled", taskList.size());
		List<Runnable> updateTasksList = shutdownThreadList(crawlerDBWriterPool);
		logger.debug("{} update status request the waiting list were cancelled", updateTasksList.size());
		logger.info("Crawler worker manager shutdown complete!");
	}
	
	private void cancelFutures(List<Future<?>> futures) {
		for (Future<?> f : futures) {
			f.cancel(true);
		}
	}
	
	/**
	 * Stops new submissions and waits up to 60 seconds. If the pool is still running, or the wait
	 * is interrupted, shutdownNow interrupts the workers and returns the tasks that never started;
	 * otherwise the list is empty. Each pool waits on its own, so a full shutdown can take up to
	 * 120 seconds.
	 */
	private List<Runnable> shutdownThreadList(ExecutorService threadPool) {
		threadPool.shutdown();
		List<Runnable> taskList = new ArrayList<Runnable>();
		try {
			if (! threadPool.awaitTermination(60, TimeUnit.SECONDS)) {
				taskList = threadPool.shutdownNow();
			}
		} catch (InterruptedException e) {
			taskList = threadPool.shutdownNow();
		}
		return taskList;
	}

	public void setWorkerThreadFutures(List<Future<?>> workerThreadFutures) {
		this.workerThreadFutures = workerThreadFutures;
	}

	public void setDbWorkerThreadFutures(List<Future<?>> dbWorkerThreadFutures) {
		this.dbWorkerThreadFutures = dbWorkerThreadFutures;
	}

	public void setJobCompleteQueue(LinkedBlockingQueue<ImageFiles> jobCompleteQueue) {
		this.jobCompleteQueue = jobCompleteQueue;
	}

	public void setCrawlerWorkerPool(ExecutorService crawlerWorkerPool) {
		this.crawlerWorkerPool = crawlerWorkerPool;
	}

	public void setCrawlerDBWriterPool(ExecutorService crawlerDBWriterPool) {
		this.crawlerDBWriterPool = crawlerDBWriterPool;
	}

	/**
	 * Package-private, so only code in this package can swap the logger that prepareWorkers hands
	 * out.
	 */
	void setThrottlelogger(Logger throttlelogger) {
		this.throttlelogger = throttlelogger;
	}
}
