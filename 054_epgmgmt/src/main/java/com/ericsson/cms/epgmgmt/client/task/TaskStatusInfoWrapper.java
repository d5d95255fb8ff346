/*
 * Turns a task's job status into the tooltip title, optional label and image URL used to display
 * it. A static map chooses the image file, and the constructor then adjusts the title per status.
 * The label is set only for a running task when isShowLabel is true. Fields start as "", and
 * imageUrl is always set to a path under IMAGE_BASE_URL.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobStatus;
import com.google.common.collect.Maps;

import java.util.Map;

public class TaskStatusInfoWrapper {

    private static final String BLANK_PNG = "blank.png";
    private String title = "";
    private String label = "";
    private String imageUrl = "";
    private static final String IMAGE_BASE_URL = "cms_epgmgmt_ui/images/status/";   
    private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    /**
     * Statuses absent from this map, such as INVALID, fall back to blank.png through findFileName.
     */
    private static Map<JobStatus, String> fileNames = Maps.newHashMap(); 
    
    static {
        fileNames.put(JobStatus.RUNNING, "in-progress.png");
        fileNames.put(JobStatus.QUEUING, "queued.png");
        fileNames.put(JobStatus.DEACTIVE, BLANK_PNG);
        fileNames.put(JobStatus.TRANSFER, "data_transferring.png");
        fileNames.put(JobStatus.COMPLETED, "completed.png");
        fileNames.put(JobStatus.SUSPENDED, "completed.png");
        fileNames.put(JobStatus.CANCELD, "cancelled.png");
        fileNames.put(JobStatus.FAILDED, "failed.png");
    }

    public TaskStatusInfoWrapper(UIJobStatus task, boolean isShowLabel) {
        // A null status or task gives the blank image with an empty title and label.
        if (task == null || task.getJobStatus() == null) {
            this.imageUrl = IMAGE_BASE_URL + BLANK_PNG;
            return;
        }
        
        JobStatus status = task.getJobStatus();

        String filename = findFileName(status);
        this.title = constants.getString(status.getLocalizeKey());

        if (status == JobStatus.RUNNING) {
            // Progress 45 gives the title "45%", which also becomes the label when isShowLabel is
            // true.
            this.title = task.getProgress() + "%";
            if (isShowLabel) {
                this.label = this.title;
            }
        } else if (status == JobStatus.SUSPENDED) {
            // A suspended job is shown exactly as a completed one, with the same image and title.
            this.title = constants.getString(JobStatus.COMPLETED.getLocalizeKey());
        } else if (status == JobStatus.FAILDED || status == JobStatus.INVALID) {
            // The title becomes the error message; INVALID has no map entry and so also gets
            // blank.png.
            this.title = task.getErrMsg();
        }

        this.imageUrl = IMAGE_BASE_URL + filename;
    }
    
    private String findFileName(JobStatus status) {
        return fileNames.containsKey(status) ? fileNames.get(status) : BLANK_PNG;
    }

    public String getTitle() {
        return this.title;
    }

    public String getLabel() {
        return label;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
