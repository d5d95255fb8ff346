/*
 * Provides static helpers for a multi-threaded XML export: a function that creates a temp file and
 * records it in a caller-supplied list, a fresh five-thread pool, and a blocking wait over the
 * consumer tasks' futures. Callers submit tasks to the pool, gather their futures, then pass them
 * to waitTaskDone, while the list tracks every temp file created.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.worker.future.ConsumerExportResult;
import com.google.common.base.Function;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsumerUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsumerUtil.class);

    private ConsumerUtil() {

    }

    private static final String EXPORT_ETV_CONSUMER_FILE_PREFIX = "exportEtvConsumer";
    private static final String EXPORT_ETV_CONSUMER_FILE_SUFFIX = ".xml";

    /**
     * Each apply call creates one new temp file and appends it to the given list, so the list must
     * be mutable. If creation fails, ExportToXMLException is thrown and nothing is added.
     */
    public static Function<List<File>, File> createFileToHold() {
        Function<List<File>, File> createNewFileToHolderFunction = new Function<List<File>, File>() {
            @Override
            public File apply(List<File> tmpFilesHolder) {
                File tempFile = createTempFile();
                tmpFilesHolder.add(tempFile);
                return tempFile;
            }
        };

        return createNewFileToHolderFunction;
    }

    //fixed pool of five threads; rejected tasks throw RejectedExecutionException
    public static ThreadPoolExecutor getThreadPool() {
        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor. Its queue is
        // unbounded, so tasks are rejected only after shutdown. Each call builds a new pool that
        // the caller must shut down.
        ThreadPoolExecutor consumerThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        consumerThreadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        return consumerThreadPool;
    }

    /**
     * Blocks on each future in list order. The first task that failed throws ExecutionException
     * out of this method, and later futures are not awaited. Results are only logged, never
     * returned.
     */
    public static void waitTaskDone(List<Future<ConsumerExportResult>> consumerResults) throws InterruptedException,
            ExecutionException {
        for (Future<ConsumerExportResult> future : consumerResults) {
            ConsumerExportResult taskResult = future.get();
            LOGGER.debug("{} - Is all records produced by {} producer are processed? {}",
                    PluginLogComponent.EXPORT_TO_XML,
                    taskResult.getConsumerName(), taskResult.isResult());
        }
    }

    /**
     * Rethrows IOException as ExportToXMLException, which must be unchecked since no throws clause
     * is declared, so it can escape Function.apply.
     */
    private static File createTempFile() {
        try {
            // Names start with exportEtvConsumer and end with .xml, in the default temp directory.
            return File.createTempFile(EXPORT_ETV_CONSUMER_FILE_PREFIX, EXPORT_ETV_CONSUMER_FILE_SUFFIX);
        } catch (IOException e) {
            throw new ExportToXMLException(e);
        }
    }
}
