/*
 * Removes a completed job's local source files when the task's endpoint asks for it, and reports
 * the outcome through EpgDeleteSourceFileLogger. The endpoint's folder and file name fields are
 * ';'-separated lists paired by position. For each pair, files under the folder with a done or zip
 * extension are deleted when their name matches the source name with its extension replaced by a
 * wildcard. One overall success flag drives the result message, the job step status and the
 * alerts.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.JobStep;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class EpgLocalSourceFileDeleter {

    private static Logger logger = LoggerFactory.getLogger(EpgLocalSourceFileDeleter.class);

    private EpgDeleteSourceFileLogger epgDeleteFileLogger;

    public void handleLocalSourceFile(Job job) {
        boolean isDelete = job.getTask().getEndpoint().isCleanSourceFile();
        if (isDelete) {
            deleteLocalSourceFile(job);
        }
    }

    private void deleteLocalSourceFile(Job job) {

        // do nothing unless the job has completed.
        if (job.getJobEntity().getStatus() != JobStatusEnum.COMPLETED) {
            return;
        }

        // mark step start
        JobStep deleteFileJobStep = new JobStep();
        epgDeleteFileLogger.markStepStart(job, deleteFileJobStep);

        Endpoint endpoint = job.getTask().getEndpoint();
        String[] localFolders = endpoint.getFolder().split(";");
        // fileNames must have at least as many entries as localFolders, since the loop indexes
        // both by folder position; extra file names are ignored.
        String[] fileNames = endpoint.getFileName().split(";");

        Boolean deleteSucceed = true;

        for (int i = 0; i < localFolders.length; i++) {
            // deleteMatchedFiles comes before the && so every folder is still processed after an
            // earlier failure.
            deleteSucceed = deleteMatchedFiles(localFolders[i], getFileNameMatcher(fileNames[i])) && deleteSucceed;
        }

        // prepare the result message
        StringBuilder resultMsg = prepareResultMsg(job, deleteSucceed);

        // add step info, logger, audit and alarm
        epgDeleteFileLogger.logResult(deleteSucceed, resultMsg.toString(), job, deleteFileJobStep);
    }

    protected Boolean deleteMatchedFiles(String localFolder, String matcher) {

        String[] extensions = { "done", "zip" };
        @SuppressWarnings("unchecked")
        List<File> candidateFiles = (List<File>) FileUtils.listFiles(new File(localFolder), extensions, true);
        Boolean deleteSucceed = true;
        if (CollectionUtils.isEmpty(candidateFiles)) {
            return deleteSucceed;
        }

        for (File file : candidateFiles) {
            if (FilenameUtils.wildcardMatch(file.getName(), matcher)) {
                // deleteQuietly returns false instead of throwing, so a failed deletion only
                // clears the flag and the loop goes on.
                deleteSucceed = FileUtils.deleteQuietly(file) && deleteSucceed;
            }
        }

        return deleteSucceed;
    }

    protected StringBuilder prepareResultMsg(Job job, Boolean deleteSucceed) {
        StringBuilder resultMsg = new StringBuilder(100);
        if (deleteSucceed) {
            resultMsg.append("All source files are deleted successfully after ingestion for task [").append(job.getTask().getName()).append("].");
            logger.info(resultMsg.toString());
        } else {
            resultMsg.append(DeleteSourceFileExceptionHandler.DELETE_FILE_FAIL).append(" for task [").append(job.getTask().getName()).append("].");
            logger.error(resultMsg.toString());
        }
        return resultMsg;
    }

    private String getFileNameMatcher(String sourceFileName) {
        // e.g. the fileName is: schedule_20141201.xml, the matcher is: schedule_20141201.*
        int nameIndex = sourceFileName.lastIndexOf('.');
        // A name with no dot gives lastIndexOf -1, so the matcher becomes "*" and every .done or
        // .zip file in the folder tree matches.
        return sourceFileName.substring(0, nameIndex + 1) + "*";
    }

    @Autowired
    public void setEpgDeleteSourceFileLogger(EpgDeleteSourceFileLogger deleteFileLogger) {
        this.epgDeleteFileLogger = deleteFileLogger;
    }

}
