/*
 * Fails the ingest job when a file pattern configured on its endpoint matches none of the files in
 * a grouped exchange. The Lack_File header is set to false and the job context entry is removed
 * first, and both are set to true only on a missing file, so later steps can branch on them; a
 * blank pattern or no grouped exchanges leaves the header false.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.Job;

import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * FileNameMatcherProcessor.
 *
 */
public class FileNameMatcherProcessor implements Processor {

	public static final String LACK_FILE_HEADER = "Lack_File";

	@Override
	public void process(Exchange exchange) throws Exception {

		exchange.getIn().setHeader(LACK_FILE_HEADER, false);

		Job job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
		job.getContext().remove(LACK_FILE_HEADER);

		Endpoint endpoint = job.getTask().getEndpoint();

		String fileNameMatcher = endpoint.getFileNameMatcher();
		if (StringUtils.isBlank(fileNameMatcher)) {
			return;
		}

		List<Exchange> groupedExchanges = exchange.getProperty(Exchange.GROUPED_EXCHANGE, List.class);

		if (groupedExchanges == null) {
			return;
		}
		String[] fileNames = new String[groupedExchanges.size()];
		for (int i = 0; i < fileNames.length; i++) {
			fileNames[i] = groupedExchanges.get(i).getIn().getHeader("CamelFileNameOnly", String.class);
		}

		// Semicolon-separated patterns use commons-io wildcards and are checked in order; the
		// first unmatched one fails the job and ends the loop, so only it is reported:
		// "a*.xml;b.txt" against ["a1.xml"] reports b.txt.
		String[] matchers = fileNameMatcher.split(";");
		for (String matcher : matchers) {
			if (findMatchFile(matcher, fileNames)) {
				continue;
			}
			String errorMessage = "Some files are missing: " + matcher;
			job.setStatus(JobStatusEnum.FAILDED);
			job.getContext().put(LACK_FILE_HEADER, true);
			exchange.getIn().setHeader(LACK_FILE_HEADER, true);

			job.getJobEntity().setErrorKey("ERR_FILE_MISSING");
			job.getJobEntity().setErrorMessage(errorMessage);
			job.getSteps().get(0).setErrorMessage(errorMessage);
			job.getSteps().get(0).setStatus(JobStatusEnum.FAILDED);
			break;
		}
	}

	private boolean findMatchFile(String matcher, String[] fileNames) {
		// An empty segment, as in "a;;b", counts as found.
		if (matcher.isEmpty()) {
			return true;
		}

		for (String fileName : fileNames) {
			if (FilenameUtils.wildcardMatch(fileName, matcher)) {
				return true;
			}
		}
		return false;
	}
}
