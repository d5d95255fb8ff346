package com.sysavio.workflow.device.utilities;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class GetRelativePath extends AbstractMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetRelativePath.class));

    private static final String PARAM_FROM_PATH = "currentPath";
    private static final String PARAM_TO_PATH = "destPath";
    private static final String RELATIVE_PATH = "relativePath";

    /**
     * constructor.
     *
     * @param conf iDispatcher configuration.
     * @param destination IDestination.
     */
    public GetRelativePath(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage send() throws Exception {
        WorkflowMessage response = createAckResponse();

        // getParameter already throws when either path is missing, so the null checks below only
        // catch empty strings.
        String fromPath = getParameter(PARAM_FROM_PATH);
        String toPath = getParameter(PARAM_TO_PATH);
        StringBuilder relativePathSB = new StringBuilder("");
        if (fromPath == null || fromPath.isEmpty()) {
            logger.error("currentPath can NOT be empty.");
            throw new Exception("currentPath can NOT be empty.");
        }
        logger.info("currentPath=" + fromPath);
        if (toPath == null || toPath.isEmpty()) {
            logger.info("destPath can NOT be empty.");
            throw new Exception("destPath can NOT be empty.");
        }
        logger.info("destPath=" + toPath);

        // each separator of both paths are replaced by a string containing only one separator
        boolean seperatorFlagEnd = toPath.endsWith(File.separator);
        // replaceAll takes a regex built from File.separator, e.g. "/a//b" becomes "/a/b".
        fromPath = fromPath.replaceAll(File.separator + "+", File.separator);
        toPath = toPath.replaceAll(File.separator + "+", File.separator);

        fromPath = trimLeadingAndEndingSeperators(fromPath);
        toPath = trimLeadingAndEndingSeperators(toPath);

        String currentFolder = "." + File.separator;

        // An empty path (the root) has no folder elements.
        List<String> fromPathFolderList = fromPath.isEmpty()
                ? Arrays.<String>asList() : Arrays.asList(fromPath.split(File.separator));
        List<String> toPathFolderList = toPath.isEmpty()
                ? Arrays.<String>asList() : Arrays.asList(toPath.split(File.separator));

        int commonFolderNum = getCommonFolderNum(fromPathFolderList, toPathFolderList);

        // current path items exceep the common items
        if (commonFolderNum < fromPathFolderList.size()) {
            for (int i = commonFolderNum; i < fromPathFolderList.size(); i++) {
                relativePathSB.append("..").append(File.separator);
            }
        }

        // When currentPath is a prefix of destPath, the result starts with "./".
        if ("".equals(relativePathSB.toString())) {
            relativePathSB.append(currentFolder);
        }

        // to path items exceep the common items
        if (commonFolderNum < toPathFolderList.size()) {
            for (int j = commonFolderNum; j < toPathFolderList.size(); j++) {
                relativePathSB.append(toPathFolderList.get(j)).append(File.separator);
            }
        }

        String relativePath = relativePathSB.toString();
        // delete the separator at the end
        if (!seperatorFlagEnd && !currentFolder.equals(relativePath)) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }
        response.putValue(RELATIVE_PATH, relativePath);

        return response;
    }

    /**
     * @param path The directory path.
     * @return the directory path which is trimmed the leading and ending separators.
     */
    protected String trimLeadingAndEndingSeperators(String path) {
        // Only one leading and one trailing separator are removed; earlier collapsing ensures
        // there are no more.
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * @param fromPathFolderList The first directory path.
     * @param toPathFolderList The second directory path.
     * @return numbers of same folder items in the two paths.
     */
    protected int getCommonFolderNum(List<String> fromPathFolderList, List<String> toPathFolderList) {
        int commonFolderNum = 0;
        // Counts equal folders from the start, stopping at the first difference.
        for (int i = 0; i < fromPathFolderList.size() && i < toPathFolderList.size(); i++) {
            if (fromPathFolderList.get(i).equals(toPathFolderList.get(i))) {
                commonFolderNum++;
            } else {
                break;
            }
        }
        return commonFolderNum;
    }

}
