package com.ericsson.cms.epgmgmt.export.worker.consumer;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.EtvFormatUtil;
import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.worker.future.ConsumerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.future.ExportResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * The Thread responsible of running the consumer tasks that write RowTypeSGDHEADEND, RowTypeSGDLINEUP, RowTypeSGDSTATION, RowTypeSGDSCHEDULE and RowTypeSGDPROGRAM rows
 * into temporary files
 * 
 */
public class GuideDataConsumer implements Callable<ExportResult> {

	/**
	 * Logger instance
	 */
	private static final Log LOGGER = LogFactory.getLog(GuideDataConsumer.class);

	/**
	 * RowTypeSGDHEADEND Queue
	 */
	private final BlockingQueue<RowTypeSGDHEADEND> headendQueue;

	/**
	 * RowTypeSGDLINEUP Queue
	 */
	private final BlockingQueue<RowTypeSGDLINEUP> lineupQueue;

	/**
	 * RowTypeSGDSTATION Queue
	 */
	private final BlockingQueue<RowTypeSGDSTATION> stationQueue;

	/**
	 * RowTypeSGDSCHEDULE Queue
	 */
	private final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue;

	/**
	 * RowTypeSGDPROGRAM Queue
	 */
	private final BlockingQueue<RowTypeSGDPROGRAM> programQueue;

	/**
	 * Holder for the Type of ETV Format which we are processing
	 */
	private final ExportETVTypeEnum etvFormat;

	/**
	 * The folder where ExportToXml worker write the temporary final GuideData OUT File
	 */
	private final String tempFolder;

	/**
	 * ThreadPoolExecutor for thread pool of max size five {headends, lineups, stations, schedules, programs}
	 */
	private ThreadPoolExecutor consumerThreadPool;

	/**
	 * ExportResult
	 */
	private final ConsumerExportResult result = new ConsumerExportResult(Boolean.FALSE);

	/**
	 * Creates the consumer for all row queues.
	 * @param headendQueue  [input queue]
	 * @param lineupQueue   [input queue]
	 * @param stationQueue  [input queue]
	 * @param scheduleQueue [input queue]
	 * @param programQueue  [input queue]
	 * @param etvFormat     [the Type of ETV Format which we are processing]
	 * @param tempFolder    [the folder where to store file]
	 */
	public GuideDataConsumer(final BlockingQueue<RowTypeSGDHEADEND> headendQueue, final BlockingQueue<RowTypeSGDLINEUP> lineupQueue,
							final BlockingQueue<RowTypeSGDSTATION> stationQueue, final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue,
							final BlockingQueue<RowTypeSGDPROGRAM> programQueue, final ExportETVTypeEnum etvFormat,
							final String tempFolder) {
		this.headendQueue = headendQueue;
		this.lineupQueue = lineupQueue;
		this.stationQueue = stationQueue;
		this.scheduleQueue = scheduleQueue;
		this.programQueue = programQueue;
		this.etvFormat = etvFormat;
		this.tempFolder = tempFolder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ExportResult call() throws ExportToXMLException {

		// Five threads, one per consumer task, so every task can block on its own queue at the
		// same time without starving another.
		consumerThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
		// Tasks submitted after shutdown are rejected with a RejectedExecutionException,
		// which is handled below.
		consumerThreadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());

		try {
			final Collection<Callable<ConsumerExportResult>> consumerTasks = new ArrayList<Callable<ConsumerExportResult>>();

			/** Creates list off tasks to export data to TEMP xmls files */
			consumerTasks.add(new HeadendConsumer(headendQueue, tempFolder));
			consumerTasks.add(new LineupConsumer(lineupQueue, tempFolder));
			consumerTasks.add(new StationConsumer(stationQueue, tempFolder));
			// ETV MIX output gets no schedule consumer, so nothing drains scheduleQueue in that
			// format and a producer filling it would block once it is full.
			if (!EtvFormatUtil.isETVMIX(etvFormat)) {
				consumerTasks.add(new ScheduleConsumer(scheduleQueue, tempFolder));
			}
			consumerTasks.add(new ProgramConsumer(programQueue, tempFolder));

			// Check if the executor was shutdown before creating the tasks (between threads)
			if(consumerThreadPool.isShutdown()){
				this.result.setResult(false);
				return this.result;
			}
			/** Create future for tasks executor */
			final List<Future<ConsumerExportResult>> consumerResults = consumerThreadPool.invokeAll(consumerTasks);

			boolean allSucceeded = true;
			for (final Future<ConsumerExportResult> future : consumerResults) {
				// get() does not throw for a failed write, because each consumer records its own
				// failure; the per-task outcome is logged and combined here.
				final ConsumerExportResult taskResult = future.get();
				LOGGER.debug(String.format("%s - Is all records produced by %s producer are processed? %s", PluginLogComponent.EXPORT_TO_XML, 
					taskResult.getConsumerName(), taskResult.isResult()));
				allSucceeded = allSucceeded && taskResult.isResult();
			}

			// Set true only when every consumer reported success.
			this.result.setResult(allSucceeded);
		} catch (final Exception ex) {
			// Interruption while waiting, or an ExecutionException from get(), ends up here.
			this.result.handleException(ex);
		} finally {
			// Runs on every path so the pool threads do not outlive this call.
			consumerThreadPool.shutdown();
		}

		return this.result;
	}

	/**
	 * Terminates all the waiting and running threads in the pool.
	 */
	public void shutdownNow() {
 	  // Null before call() has created the pool; in that case only a debug line is logged.
 	  if (this.consumerThreadPool != null && !this.consumerThreadPool.isShutdown()) {
	 		 this.consumerThreadPool.shutdownNow();
	 		}else{
	  		LOGGER.debug("GuideDataConsumer:shutdown() - consumerExecutor has already been shut down.");
	 	}
  }

}
