/*
 * Checks that the grouped incoming files cover every pattern in the endpoint's file name matcher,
 * and marks the job failed when one is missing.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.JobStep;
import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.io.FilenameUtils;

/**
 * Check if file matcher of endpoint match file name
 * 
 * 
 */
public class FileNameMatcherProcessor implements Processor {

    public static final String LACK_FILE_HEADER = "Lack_File";

    @Override
    public void process(Exchange exchange) throws Exception {

        //init Lack_File value
        exchange.getIn().setHeader(LACK_FILE_HEADER, Boolean.FALSE);
        
        Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
        Endpoint endpoint = job.getTask().getEndpoint();

        String fileNameMatcher = endpoint.getFileNameMatcher();

        // A blank matcher, or no grouped exchanges, leaves the Lack_File header false and the job
        // unchanged.
        if (StringUtils.isBlank(fileNameMatcher)) {
            return;
        }

        @SuppressWarnings({ "unchecked", "deprecation" })
        List<Exchange> groupedExchanges = exchange.getProperty(Exchange.GROUPED_EXCHANGE, List.class);
        if (groupedExchanges == null) {
            return;
        }

        // File names come from the FILE_NAME_ONLY header of each grouped exchange, so directories
        // play no part in matching.
        String[] fileNames = new String[groupedExchanges.size()];
        for (int index = 0; index < fileNames.length; ++index) {
            fileNames[index] = groupedExchanges.get(index).getIn().getHeader(Exchange.FILE_NAME_ONLY, String.class);
        }

        // Patterns are separated by semicolons. For example, "*.xml;*.dtd" with files [a.xml]
        // fails on *.dtd with "Some files are missing: *.dtd".
        String[] matchers = fileNameMatcher.split(";");

        for (String matcher : matchers) {
            boolean isMatch = findMatchFile(matcher, fileNames);
            if (!isMatch) {
                String errorMessage = "Some files are missing: " + matcher;
                // Only the first missing pattern is reported. The flag is set on both the header
                // and the job context, and both the job and its first step are marked failed.
                job.setStatus(JobStatusEnum.FAILDED);
                job.getContext().put(LACK_FILE_HEADER, Boolean.TRUE);
                exchange.getIn().setHeader(LACK_FILE_HEADER, Boolean.TRUE);
                job.getJobEntity().setErrorMessage("ERR_FILE_MISSING");
                ((JobStep) job.getSteps().get(0)).setErrorMessage(errorMessage);
                ((JobStep) job.getSteps().get(0)).setStatus(JobStatusEnum.FAILDED);
                break;
            }
        }
    }

    private boolean findMatchFile(String matcher, String[] fileNames) {
        // An empty pattern, such as the one between two semicolons, counts as matched.
        if (matcher.isEmpty()) {
            return true;
        }

        for (String fileName : fileNames) {
            // Uses commons-io wildcard rules: * and ? wildcards, matched case-sensitively.
            if (FilenameUtils.wildcardMatch(fileName, matcher)) {
                return true;
            }
        }
        return false;
    }
}
