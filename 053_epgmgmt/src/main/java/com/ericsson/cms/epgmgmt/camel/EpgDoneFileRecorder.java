package com.ericsson.cms.epgmgmt.camel;

import java.util.List;

/**
 * An ingest endpoint that remembers the done files its consumer looked for and did not find during
 * a poll, so that the poll strategy can report them.
 */
public interface EpgDoneFileRecorder {

    void recordMissingDoneFile(String doneFileName);

    List<String> getDoneFileMissingList();

    void cleanupDoneFileMissingList();
}
