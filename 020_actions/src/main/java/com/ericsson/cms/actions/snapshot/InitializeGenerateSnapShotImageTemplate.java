/*
 * Derives the output location for a single snapshot image from a video path held in the jBPM
 * process and stores it, with fixed frame settings and the token and process ids, back into the
 * process variables. The video file name is taken after the last '/' and cut before the last '.',
 * and the folder is built as base path, provider id and a timestamp.
 */
package com.ericsson.cms.actions.snapshot;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Sets the process instance variables and ensures all the variables are in
 * order for the process to run.
 * 
 * 
 */
public class InitializeGenerateSnapShotImageTemplate implements ActionHandler {

    private static final long serialVersionUID = 4526472295622776348L;
    private static final String FILE_SEPARATOR = "/";
    private static final String IMAGE_DEFAULT_BASE_PATH = "/content/derived";
    /**
     * The folder name changes once per second, so two runs for the same provider within one second
     * get the same folder.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss");

    /*
     * (non-Javadoc)
     * 
     * @see org.jbpm.graph.def.ActionHandler#execute(org.jbpm.graph.exe.
     * ExecutionContext)
     */
    @Override
    public void execute(ExecutionContext context) throws Exception {
        long tokenId = context.getToken().getId();
        long processId = context.getProcessInstance().getId();
        // If the variable is absent, toString on null throws NullPointerException and the handler
        // fails.
        String videoFullPath = context.getVariable(Variables.VIDEO_FILE_FULL_PATH).toString();

        String videoFileName;
        // For example "/in/movie.mp4" gives "movie.mp4"; a path with no '/' is used whole.
        int lastIndexOfFileSeparator = videoFullPath.lastIndexOf('/');
        if (lastIndexOfFileSeparator < 0) {
            videoFileName = videoFullPath;
        }
        else {
            videoFileName = videoFullPath.substring(lastIndexOfFileSeparator + 1);
        }

        // strip off the file extension
        String fileName;
        // "movie.mp4" gives "movie" and "a.b.mp4" gives "a.b"; a name such as ".mp4" becomes an
        // empty string.
        int indexOfFileExtension = videoFileName.lastIndexOf('.');
        if (indexOfFileExtension < 0) {
            fileName = videoFileName;
        }
        else {
            fileName = videoFileName.substring(0, indexOfFileExtension);
        }

        String basePath = (String) context.getVariable(Variables.BASE_PATH);
        // A blank or whitespace-only base path falls back to the default; a non-String value fails
        // the cast with ClassCastException.
        if (basePath == null || basePath.trim().isEmpty()) {
            basePath = IMAGE_DEFAULT_BASE_PATH;
        }
        String providerId = context.getVariable(Variables.PROVIDER_ID).toString();
        String imageFolder = getImageFolder(basePath, providerId);
        // With base "/content/derived", provider "p1" and video "movie.mp4" this yields
        // "/content/derived/p1/<timestamp>/movie-1.jpg".
        String imageFullPath = imageFolder + fileName + "-1.jpg";

        context.setVariable(Variables.IMAGE_FOLDER, imageFolder); // top level
                                                                  // image
                                                                  // folder for
                                                                  // multiple
                                                                  // snapshots
                                                                  // per videos
        context.setVariable(Variables.NUM_FRAMES, "1");
        context.setVariable(Variables.FRAMES_PER_SEC, "1");
        context.setVariable(Variables.IMAGE_FILE_FULL_PATH, imageFullPath);
        context.setVariable(Variables.TOKEN_ID, Long.toString(tokenId));
        context.setVariable(Variables.PROCESS_ID, Long.toString(processId));
    }

    String getImageFolder(String basePath, String providerId) {
        String timeStamp = LocalDateTime.now().format(formatter);

        String imageFolder;
        if (basePath.endsWith(FILE_SEPARATOR)) {
            imageFolder = basePath + providerId + FILE_SEPARATOR + timeStamp + FILE_SEPARATOR;
        }
        else {
            imageFolder = basePath + FILE_SEPARATOR + providerId + FILE_SEPARATOR + timeStamp + FILE_SEPARATOR;
        }
        return imageFolder;
    }

}
