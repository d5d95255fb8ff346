/*
 * Keeps a job's comments field as JSON holding a JobCommentsDto. Both methods parse the existing
 * JSON, or start a new DTO when the field is blank, change its comments text, and write the JSON
 * back. Any failure is logged as a warning and leaves the job's field unchanged.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.dto.JobCommentsDto;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobCommentsUtil {
    private static Logger logger = LoggerFactory.getLogger(JobCommentsUtil.class);

    /**
     * Update the comments in job.
     * 
     * @param job
     * @param comment
     */
    public static void updateComments(JobEntity job, String comment) {
        try {
            JobCommentsDto dto = StringUtils.isBlank(job.getComments()) ? new JobCommentsDto() : JsonUtil.readObject(job.getComments(),
                    JobCommentsDto.class);
            dto.setComments(comment);
            job.setComments(JsonUtil.writeValue(dto));
        } catch (Exception e) {
            logger.warn("Error happen while updating job comments", e);
        }
    }

    /**
     * Append the comments in job.
     * 
     * @param job
     * @param comment
     */
    public static void appendComments(JobEntity job, String comment) {
        try {
            JobCommentsDto dto = StringUtils.isBlank(job.getComments()) ? new JobCommentsDto() : JsonUtil.readObject(job.getComments(),
                    JobCommentsDto.class);
            // Example: stored comments "a" and new comment "b" give "a,b"; blank stored comments
            // give just "b".
            dto.setComments(StringUtils.isBlank(dto.getComments()) ? comment : dto.getComments() + "," + comment);
            job.setComments(JsonUtil.writeValue(dto));
        } catch (Exception e) {
            logger.warn("Error happen while updating job comments", e);
        }
    }
}
