/*
 * Claims unprocessed image-file records from the database group by group and feeds them into a
 * bounded in-memory queue for crawler workers. init must run first, and setDbOps must supply the
 * database operations; start or loadPeriodically then runs this object on its own single-thread
 * scheduler. Each run calls loadData. That call skips while the queue is too full; otherwise it
 * tries groups in rotation until one yields locked rows, reads back the rows stamped with this
 * round's timestamp, and offers them to the queue. When a full cycle finds nothing, run moves from
 * a fixed rate to one-shot runs with a growing back-off, and returns to the fixed rate after a
 * productive run.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler.loader;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.graphic.crawler.configuration.CrawlerConfiguration;
import com.ericsson.cms.epgmgmt.graphic.crawler.jdbc.DbOperations;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * 定期加载数据类<br>
 * 该类每隔INTERVER时间段加载一次数据。<br>
 * 每次加载操作包含以下步骤：
 * 1. 检查内存队列是否有足够空间存放将被加载的数据<br>
 * 2. 如果有，从数据库下一个GROUP中找到未处理的记录，并在数据库更新状态为“加载中~others”<br>
 * 3. 遍历正在被其他人带的数据库图片纪录，如果被锁定超过一段时间，释放锁定。
 *
 */
public class CrawlerJobDataLoader implements Runnable {

	private static final long TEN_SECONDS_IN_MILLISECONDS = 1000 * 10L;

	/**
	 * 720 × 10,000 ms = 7,200,000 ms; once the back-off in run reaches this, it resets to zero.
	 */
	private static final long TWO_HOURS_IN_MILLISECONDS = TEN_SECONDS_IN_MILLISECONDS * 720L;
	
	private static final long MINUTES_20 = 60 * 20 * 1000L;

	private static final int MILLISECONDS_PER_SECOND = 1000;

	private CrawlerConfiguration conf;

	/** 内存队列 */
	private LinkedBlockingQueue<ImageFiles> queue;

	/** 最近一次加载的Group id */
	private int currentGroupId = 0;

	/** 指示图片文件尚未被下载 */
	private static final int FILE_NOT_READY = 0;

	/** 输出INFO信息的执行频率 */
	private static final int LOG_INFO_AT_N_EXECUTION = 100;

	/** 执行任务的次数计数器 */
	private int logInfoExecutionCounter = 0;

	private ScheduledExecutorService scheduledExecutor;

	private Future<?> future;

	private DbOperations dbOps;

	private static final String DATA_LOADER_THREAD_NAME = "Crawler-Job-DataLoader";

	private static Logger logger = LoggerFactory.getLogger(CrawlerJobDataLoader.class);

	/**
	 * Captured in init as remaining capacity, so it equals full capacity only if the queue is
	 * empty then. It is the denominator of the space check, so it must be above zero or that
	 * division throws. It is also the last argument of the lock call.
	 */
	private int queueSize;

	private long extraDelay;

	/**
	 * True while the fixed-rate schedule is active and false after schedule switches to one-shot
	 * runs; run uses it to decide whether to restore the fixed rate.
	 */
	private boolean periodicalScheduleStarted;

	public CrawlerJobDataLoader() {

	}

	/**
	 * 构造函数，具体功能见{@link CrawlerJobDataLoader}
	 * 
	 * @param conf
	 * @param queue
	 */
	public CrawlerJobDataLoader(CrawlerConfiguration conf, LinkedBlockingQueue<ImageFiles> queue) {
		init(conf, queue);
	}

	public void init(CrawlerConfiguration conf, LinkedBlockingQueue<ImageFiles> queue) {
		this.conf = conf;
		this.queue = queue;
		this.queueSize = queue.remainingCapacity();
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setNameFormat(
				DATA_LOADER_THREAD_NAME).build());
	}

	/**
	 * 开始定期地从数据库下载爬虫数据 间隔为配置的Interval
	 */
	public void loadPeriodically() {
		Assert.notNull(conf, "Cannot find the Conf object, the init method is not called");
		cancelExistingScedule();
		periodicalScheduleStarted=true;
		// Initial delay 0 runs the first load at once; on the single thread a slow run delays the
		// next one rather than overlapping it.
		future = scheduledExecutor.scheduleAtFixedRate(this, 0, conf.getLoadDataInterval(), TimeUnit.MILLISECONDS);
	}

	private void cancelExistingScedule() {
		if (future != null) {
			future.cancel(false);
		}
	}

	/**
	 * 从尚未加载的组加载数据
	 * 
	 * @throws InterruptedException
	 */
	boolean loadData() throws InterruptedException {
		printInfoLog();
		if (!queueHasEnoughSpaceForInsert()) {
			logger.debug("remain capacity doesn't reach the loading threshold, skip current loading");
			// A skipped round still returns true, so a full queue is not treated as an empty
			// database and does not grow the back-off.
			return true;
		}
		// lockedAt stamps the rows locked in this round and later selects exactly those rows;
		// timeout is now minus the crawler timeout, passed to the lock call as a cutoff.
		Timestamp lockedAt = new Timestamp(System.currentTimeMillis());
		Timestamp timeout = new Timestamp(System.currentTimeMillis() - conf.getCrawlerTimeout());
		int amountOfLockedFiles = 0;
		// The group before the starting one, wrapping: with 4 groups and currentGroupId 0 it is 3,
		// so the loop tries 0, 1, 2, 3 once each and stays on the first group that locks rows.
		final int lastCheckGroupId = currentGroupId == 0 ? conf.getMaxGroupCount() - 1 : currentGroupId - 1;
		while ((amountOfLockedFiles = updateRecordLocksForDowloading(lockedAt, timeout)) == 0) {
			if (currentGroupId == lastCheckGroupId) {
				break;
			}
			logger.debug("no file in group {} was locked, jump to next group", currentGroupId);
			increaseCurrentGroupId();
		}

		if (amountOfLockedFiles == 0) {
			// After a fruitless cycle currentGroupId sits on lastCheckGroupId, so one step returns
			// it to the group this round began with; false makes run back off.
			increaseCurrentGroupId();
			return false;// there is no any files was locked for current round
		}

		logger.debug("queue size before offering image files is {}", queue.size());
		List<ImageFiles> readyImageFiles = getLockedRecordForDownload(lockedAt);
		if (!CollectionUtils.isEmpty(readyImageFiles)) {
			for (ImageFiles jobData : readyImageFiles) {
				// Each offer waits up to the crawler timeout; after the first timeout the
				// remaining records are not queued this round.
				boolean dataAdded = queue.offer(jobData, conf.getCrawlerTimeout(), TimeUnit.MILLISECONDS);
				if (!dataAdded) {
					logger.debug("add job to queue timeout, drop the rest job data");
					break;
				}
			}
		}

		return true;
	}

	public void schedule(long delayMilliSecons) {
		if (future != null) {
			future.cancel(false);
		}
		periodicalScheduleStarted=false;
		future = scheduledExecutor.schedule(this, delayMilliSecons, TimeUnit.MILLISECONDS);
	}

	private void printInfoLog() {
		if (++logInfoExecutionCounter % LOG_INFO_AT_N_EXECUTION == 0) {
			logInfoExecutionCounter = 0;
			logger.info("Loading job data for crawler.");
		} else {
			logger.debug("logInfoExecutionCounter = {}", logInfoExecutionCounter);
		}
	}

	/**
	 * 本次加载结束后会不会超过加载阈值
	 * 
	 * @return
	 */
	boolean queueHasEnoughSpaceForInsert() {
		// Fraction of the initial capacity still free: 30 free of 100 gives 0.3, which fails a 0.5
		// threshold, while 50 free gives exactly 0.5 and passes because equality is allowed.
		double remainedCapacityPercentage = new BigDecimal(queue.remainingCapacity())
				.divide(new BigDecimal(queueSize), MathContext.DECIMAL64).doubleValue();
		return Double.compare(remainedCapacityPercentage, conf.getLoadDataThreshold()) >= 0;
	}

	/**
	 * 增加当前所在组Group Id
	 */
	void increaseCurrentGroupId() {
		currentGroupId = ++currentGroupId % conf.getMaxGroupCount();
	}

	/**
	 * 关闭从数据库加载数据的线程
	 */
	public void shutdown() {
		logger.debug("Begin to shutdown");
		if(future != null){
			future.cancel(true);
		}
		scheduledExecutor.shutdown();
		try {
			if (!scheduledExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
				scheduledExecutor.shutdownNow();
			}
		} catch (InterruptedException ie) {
			scheduledExecutor.shutdownNow();
		}

		logger.debug("Shutdown complete");
	}

	int updateRecordLocksForDowloading(Timestamp currentTimestamp, Timestamp timeout) {
		// The argument order must match what tryLockImageFileForDownload expects: loader name,
		// lock time twice, group, not-ready status, timeout cutoff and queueSize.
		int filesLocked = dbOps.tryLockImageFileForDownload(new Object[] { conf.getCrawlerLoaderName(), 
				currentTimestamp,
				currentTimestamp,
				currentGroupId,
				FILE_NOT_READY,
				timeout,
				queueSize });
		logger.debug("Locked {} records in group {} to be download", filesLocked, currentGroupId);
		return filesLocked;
	}

	List<ImageFiles> getLockedRecordForDownload(Timestamp lockedAt) {
		return dbOps.getLockedImageFiles(new Object[] { conf.getCrawlerLoaderName(), currentGroupId, FILE_NOT_READY, lockedAt });
	}

	public int getCurrentGroupId() {
		return currentGroupId;
	}

	public void start(){
		extraDelay=0;
		loadPeriodically();
	}

	public void delayTheSchedule() {
		// Only raises the back-off to 20 minutes and never lowers it; the next empty round then
		// computes 10,000 + 2 × 1,200,000 = 2,410,000 ms.
		if (extraDelay < MINUTES_20){
			extraDelay=MINUTES_20;
		}
	}

	public long getExtraDelay() {
		return extraDelay;
	}

	@Override
	public void run() {
		logger.debug("Crawler data loading begins");
		try {
			if (loadData()) {
				logger.debug("Reset extra delay to 0 since DB has tasks to load.");
				extraDelay = 0;
				if(!periodicalScheduleStarted) {
					loadPeriodically();
				}
			} else {
				// Sequence 10 s, 30 s, 70 s, 150 s … 5,110 s; the next value, 10,230 s, passes two
				// hours and resets to 0. schedule also cancels the fixed-rate future, so one-shot
				// mode lasts until a run finds work.
				extraDelay = TEN_SECONDS_IN_MILLISECONDS + extraDelay*2;
				if (extraDelay >= TWO_HOURS_IN_MILLISECONDS){
					logger.info("Reset extra delay to 0 since it exceeds 2 hours");
					extraDelay = 0;
				}
				logger.debug("No data in this loading, add extraDelay {}s", extraDelay/MILLISECONDS_PER_SECOND);
				schedule(extraDelay + conf.getLoadDataInterval());
			}
		} catch (InterruptedException e) {
			logger.warn("Loader task was cancelled.", e);
			// Nothing is rescheduled here, so a one-shot chain ends on interrupt, as during
			// shutdown.
			return;
		} catch (Exception e) {
			// The catch keeps the fixed-rate task alive, since an exception escaping run() stops
			// further executions. In one-shot mode the next run is scheduled here.
			logger.error("Failed to load crawler job data, continue to schedule next time", e);
			if (!periodicalScheduleStarted) {
				schedule(extraDelay + conf.getLoadDataInterval());
			}
		} finally {
			logger.debug("Crawler data loading completes");
		}
	}

	public void setScheduledExecutor(ScheduledExecutorService scheduledExecutor) {
		this.scheduledExecutor = scheduledExecutor;
	}

	public boolean isInitilized() {
		return scheduledExecutor !=null;
	}

	@Qualifier("dbOps")
	@Autowired
	public void setDbOps(DbOperations dbOps) {
		this.dbOps = dbOps;
	}

}
