/*
 * Names of the process variables read and written by the snapshot actions.
 */
package com.ericsson.cms.actions.snapshot;

/**
 * Constants.
 * 
 */
public final class Variables {

    private Variables() {
        // Do not instantiate.
    }

    public static final String PROCESS_ID = "processId";
    public static final String TOKEN_ID = "tokenId";

    /**
     * Holds the source video path; the base path and provider id are also read from the process.
     */
    public static final String VIDEO_FILE_FULL_PATH = "videoFilePath";
    public static final String IMAGE_FOLDER = "imageFolder";
    public static final String IMAGE_FILE_FULL_PATH = "imageFilePath";
    public static final String FRAMES_PER_SEC = "numOfFramesPerSec";
    public static final String NUM_FRAMES = "numOfFrames";
    public static final String PROVIDER_ID = "providerId";
    public static final String BASE_PATH = "basePath";
}
