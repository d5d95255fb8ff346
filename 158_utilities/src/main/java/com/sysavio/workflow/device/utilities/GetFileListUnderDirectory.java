/*
 * Lists the files found by the NAS utility in a requested directory, optionally narrowed by a
 * filter, and returns their absolute paths in an ACK under fileList. A directory the utility does
 * not report as a directory yields an empty list instead of an error.
 */
package com.sysavio.workflow.device.utilities;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * GetFileListUnderDirectory dispatcher implementation.
 * 
 *
 */
public class GetFileListUnderDirectory extends AbstractMessageDispatcher {
	/** DIRECTORY parameter. */
	protected final static String DIRECTORY = "directory";
	/** FILTER parameter. */
	protected final static String FILTER = "filter"; 
	/** FILE_LIST response. */
	protected final static String FILELIST = "fileList";
    private static final Logger logger = 
    new TitleWoContextLogger(Logger.getLogger(GetFileListUnderDirectory.class));

	/**
	 * constructor.
	 * 
	 * @param conf
	 *            iDispatcher configuration.
	 * @param destination
	 *            IDestination.
	 */
	public GetFileListUnderDirectory(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
	}

    /**
     * {@inheritDoc}
     */
    protected WorkflowMessage send() throws Exception {
    	// generate response message
    	WorkflowMessage response = createAckResponse();
    	// get parameters from request
    	String dir = getParameter(DIRECTORY);
    	// Like directory, filter must be a string parameter; otherwise getParameter throws and the
    	// base dispatcher answers with a NACK.
    	String filter = getParameter(FILTER);
    	logger.debug("directory " + dir + ", filter " + filter);
    	response.putValue(FILELIST, getFileList(dir, filter));
    	return response;
    }
    
	private List<String> getFileList(String dir, String filter) throws IOException {
		List<String> fileList = new ArrayList<String>();
		
		// An invalid directory is logged and answered with an empty list, so the reply is still an
		// ACK.
		if (!validParameter(dir)) {
			logger.error("The directory " + dir + " is invalid!");
			return fileList;
		}
		
		// A blank filter is passed as an empty string.
		File[] allFiles = RemoteContentNASFileUtil.listFiles(dir, 
				filter == null || filter.trim().isEmpty() ? "" : filter);
		// A null result from listFiles is treated as no files.
		if (allFiles != null) {
			for (File file : allFiles) {
				fileList.add(file.getAbsolutePath());
				logger.debug("Adding the file to fileList:" 
						+ file.getAbsolutePath());
			}
			
		}
		return fileList;
	}

	/**
	 * Validity is whatever RemoteContentNASFileUtil.isDirectory reports for the path.
	 */
	private boolean validParameter(String dir) {
		return RemoteContentNASFileUtil.isDirectory(dir);
	}
    
    

}
