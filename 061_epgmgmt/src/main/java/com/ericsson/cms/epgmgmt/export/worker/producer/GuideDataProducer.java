/*
 * Runs the export's producer stage. One call builds a task for each kind of guide data (headend,
 * lineup, station, schedule, program), each bound to its own queue, and runs them together on a
 * pool created for that call. The ETV format decides which tasks run and which extra fields they
 * fill. In the mixed format the standalone schedule task is dropped, and the program task attaches
 * schedules itself. The returned result becomes true once every task has been submitted and has
 * completed; a task that throws makes call throw ExecutionException instead.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.export.EtvFormatUtil;
import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.worker.future.ExportResult;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import javax.sql.DataSource;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * publish different producers thread for program, station, headend etc.
 * 
 *
 */
public class GuideDataProducer implements Callable<ExportResult> {

    private static final Log LOGGER = LogFactory.getLog(GuideDataProducer.class);

    /**
     * Output queues, one per row kind, read by consumers elsewhere; each producer ends its stream
     * on its queue with a marker row.
     */
    private final BlockingQueue<RowTypeSGDHEADEND> headendQueue;

    private final BlockingQueue<RowTypeSGDLINEUP> lineupQueue;

    private final BlockingQueue<RowTypeSGDSTATION> stationQueue;

    private final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue;

    private final BlockingQueue<RowTypeSGDPROGRAM> programQueue;

    /**
     * Selects which tasks are submitted and which optional fields they fill; see getProducerTasks.
     */
    private final ExportETVTypeEnum etvFormat;

    private final DataSource datasource;

    private final long publisherId;

    /**
     * Not final because it is created anew in each call, so shutdownNow can find it null before
     * call has started.
     */
    private ThreadPoolExecutor producerThreadPool;

    /**
     * Starts as false and is set from runProducerTasks; call returns this same instance.
     */
    private final ProducerExportResult result;

    /**
     * Passed unchanged to every producer, which hands it to its loader.
     */
    private final Map<String, String> sqlTemplates;
    /**
     * 
     * constructor for GuideDataProducer
     * 
     * @param headendQueue
     * @param lineupQueue
     * @param stationQueue
     * @param scheduleQueue
     * @param programQueue
     * @param etvFormat
     * @param datasource
     * @param publisherId
     */
    public GuideDataProducer(final BlockingQueue<RowTypeSGDHEADEND> headendQueue, final 
            BlockingQueue<RowTypeSGDLINEUP> lineupQueue,final  BlockingQueue<RowTypeSGDSTATION> stationQueue,final 
            BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue,final  BlockingQueue<RowTypeSGDPROGRAM> programQueue,final 
            ExportETVTypeEnum etvFormat, final DataSource datasource, final long publisherId,
            final Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        this.result = new ProducerExportResult(false);
        this.headendQueue = headendQueue;
        this.lineupQueue = lineupQueue;
        this.stationQueue = stationQueue;
        this.scheduleQueue = scheduleQueue;
        this.programQueue = programQueue;
        this.etvFormat = etvFormat;
        this.datasource = datasource;
        this.publisherId = publisherId;
    }
    /**
     * run headend, lineup,station, schedule and program tasks
     */
    @Override
    public ExportResult call() throws InterruptedException, ExecutionException {
        // Five threads, one per possible task, so all producers run at the same time; in the mixed
        // format only four tasks are submitted.
        producerThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        // reject tasks the pool cannot accept, so invokeAll fails instead of waiting on them
        producerThreadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        try {
            final Collection<Callable<ProducerExportResult>> producerTasks = getProducerTasks();
            result.setResult(runProducerTasks(producerTasks));
            
        } finally {
            // In finally so the pool is shut down even when a task fails; invokeAll has already
            // waited, so this only ends idle threads.
            producerThreadPool.shutdown();
        }
        return result;
    }

    private Collection<Callable<ProducerExportResult>> getProducerTasks() {
        final Collection<Callable<ProducerExportResult>> producerTasks = new ArrayList<>();
        // Headend generics are filled only when isETV20 or isETVMIX holds for the format.
        producerTasks.add(new HeadendProducer(headendQueue, EtvFormatUtil.isETV20(etvFormat) ||
              EtvFormatUtil.isETVMIX(etvFormat), datasource, publisherId, sqlTemplates));
        // The lineup flag is inverted in LineupProducer: extras are filled when isETV18 is false.
        producerTasks.add(new LineupProducer(lineupQueue, EtvFormatUtil.isETV18(etvFormat), datasource, publisherId, sqlTemplates));
        producerTasks.add(new StationProducer(stationQueue, EtvFormatUtil.isETV20(etvFormat)||
                EtvFormatUtil.isETVMIX(etvFormat), datasource, publisherId, sqlTemplates));

        // Built even when it is not submitted, because ProgramProducer uses it in the mixed format
        // to look up schedules per program. In that case nothing is put on scheduleQueue.
        final ScheduleProducer scheduleProducer = new ScheduleProducer(scheduleQueue, datasource, publisherId, sqlTemplates);
        if (!EtvFormatUtil.isETVMIX(etvFormat)) {
            producerTasks.add(scheduleProducer);
        }

        producerTasks.add(new ProgramProducer(programQueue, EtvFormatUtil.isETVMIX(etvFormat), datasource, 
                scheduleProducer, sqlTemplates));
        return producerTasks;
    }

    private boolean runProducerTasks(final Collection<Callable<ProducerExportResult>> producerTasks) throws 
        InterruptedException, ExecutionException {
        StopWatch watch = new StopWatch();
        watch.start();
        // If shutdownNow ran from another thread before this point, the run reports false without
        // submitting anything.
        if(producerThreadPool.isShutdown()){
            return false;
        }
        final List<Future<ProducerExportResult>> producerResults;
        try {
            // invokeAll blocks until every task has finished; with AbortPolicy a rejected
            // submission raises the exception caught below.
            producerResults = producerThreadPool.invokeAll(producerTasks);
        } catch (final RejectedExecutionException e) {
            return false;
        }
        // get does not wait here because all tasks are already done. A task that threw surfaces as
        // ExecutionException and leaves call without a result.
        for (final Future<ProducerExportResult> future : producerResults) {
            final ProducerExportResult taskResult = future.get();
            LOGGER.debug(String.format("%s - Is all %s filtered out of published data for publisher? %s",
                    PluginLogComponent.EXPORT_TO_XML, taskResult.getProducerName(), taskResult.isResult()));
        }
        // The time is read before stop, which works because StopWatch.getTime also reports while
        // the watch is running.
        LOGGER.info(String.format("GuideDataProducer cost: %s", TimeUtil.getTimeTook(watch.getTime())));
        watch.stop();
        return true;
    }
    /**
     * Interrupts running producers. Each producer catches the InterruptedException, records it in
     * its result and still tries to queue its end marker. Before call has run, or after the pool
     * is already shut down, this only logs.
     */
    public void shutdownNow(){
        if(producerThreadPool != null && !producerThreadPool.isShutdown()){
            producerThreadPool.shutdownNow();
            return;
        }
        LOGGER.debug("GuideDataProducer:shutdown() - producerExecutor has already been shut down." );
    }
}
