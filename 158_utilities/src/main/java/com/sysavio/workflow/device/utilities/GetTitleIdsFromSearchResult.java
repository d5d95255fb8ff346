/*
 * Extracts title IDs from a comma-separated search result file on the remote content NAS named by
 * "filepath". send checks that the path names a file and loads its whole content as text. The
 * first line must start with "Title ID"; from each later line, the trimmed text before the first
 * comma is taken as an ID, and the IDs are returned as "ids". An empty or non-file path gives an
 * ack with an empty list. A bad header, or any exception while reading, turns the response into a
 * nack carrying "error-message".
 */
package com.sysavio.workflow.device.utilities;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GetTitleIdsFromSearchResult extends AbstractMessageDispatcher {

    private final static Logger logger = new TitleWoContextLogger(
	    Logger.getLogger(GetTitleIdsFromSearchResult.class));
    private final static String PARAM_FILE_PATH = "filepath";
    private final static String PARAM_ID_LIST = "ids";
    private final static String SEARCH_RESULT_HEADER = "Title ID";

    public GetTitleIdsFromSearchResult(IDispatcherConfiguration conf,
	    IDestination destination) {
	super(conf, destination);
    }

    @Override
    protected WorkflowMessage send() throws Exception {
	String filePath = getParameter(PARAM_FILE_PATH);
	List<String> ids = new ArrayList<String>();
	WorkflowMessage response = createAckResponse();
	if (filePath.isEmpty() || !RemoteContentNASFileUtil.isFile(filePath)) {
	    logger.debug("filepath is invalid.");
	    response.putValue(PARAM_ID_LIST, ids);
	    return response;
	}

	BufferedReader searchResult = null;

	try {
	    String content = RemoteContentNASFileUtil.getFileContent(filePath);

	    // Wraps the loaded text in a reader so it can be consumed line by line, like a file.
	    ByteArrayInputStream stream = new ByteArrayInputStream(
		    content.getBytes(RemoteContentNASFileUtil.CHARSET_UTF_8));
	    searchResult = new BufferedReader(new InputStreamReader(stream));

	    String header = searchResult.readLine();
	    // A file with no lines at all gives a null header and also gets the nack.
	    if (header == null || !header.startsWith(SEARCH_RESULT_HEADER)) {
		response.setType(WorkflowMessage.MessageType.nack);
                response.putValue("error-message", "The file format is incorrect!");
                return response;
	    }

	    String line = null;
	    while ((line = searchResult.readLine()) != null) {
		logger.debug("content: " + line);
		// For example, the line " T123 , Movie" yields the id "T123". An empty line splits to one
		// empty item and adds an empty ID.
		String[] infors = line.split(",");
		if (infors != null && infors.length > 0) {
		    String id = infors[0].trim();
		    logger.debug("content: " + line + " | id: " + id);
		    ids.add(id);
		}
	    }

	    logger.info("ids: " + ids);
	    response.putValue(PARAM_ID_LIST, ids);
	    
	} catch (Exception e) {
        response.setType(WorkflowMessage.MessageType.nack);
        response.putValue("error-message", e.getMessage());
        return response;

    } finally {
        if (searchResult != null) {
            searchResult.close();
        }
	}

	return response;
    }

}
